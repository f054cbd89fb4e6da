/* Stand-in host (not served here): one singleplayer session on a loader, the stand-in client and its integrated server with player Dev (and server-side-only players), ticked and rendered as Minecraft's loop does; Cobblemon's server side of the PC and pastures. */
package host;

import com.cobblemon.mod.common.CobblemonNetwork;
import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.block.PastureBlock;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.keybind.keybinds.PartySendBinding;
import com.cobblemon.mod.common.client.net.pasture.OpenPastureHandler;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.net.messages.client.pasture.OpenPasturePacket;
import com.cobblemon.mod.common.net.messages.server.battle.RemoveSpectatorPacket;
import com.cobblemon.mod.common.net.messages.server.pasture.PasturePokemonPacket;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket;
import com.cobblemon.mod.common.net.messages.server.storage.pc.ReleasePCPokemonPacket;
import com.cobblemon.mod.common.net.messages.server.storage.pc.SwapPCPokemonPacket;
import com.cobblemon.mod.common.net.serverhandling.battle.RemoveSpectatorHandler;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import org.joml.Vector3f;

final class Game {
    static final int BOXES = 30;
    static final int PASTURE_LIMIT = 16;
    private static final BlockState PASTURE = new PastureBlock().defaultBlockState();

    final Minecraft mc = Minecraft.getInstance();
    final Loader loader;
    final MinecraftServer server;
    final ServerPlayer player;
    /** The player's PC as the server keeps it; the client's ClientPC follows it after every server tick. */
    final Pokemon[][] pc = new Pokemon[BOXES][30];
    final ClientPC clientPc = new ClientPC(UUID.randomUUID(), BOXES);
    final Map<Long, Pasture> pastures = new HashMap<>();
    /** Server-to-client packets, handled at the start of the client's next tick. */
    private final Queue<Consumer<Minecraft>> toClient = new ArrayDeque<>();
    /** Work the server takes at the start of its next tick (commands typed by players). */
    private final Queue<Runnable> toServer = new ArrayDeque<>();
    final List<String> log = new ArrayList<>();
    boolean holdingPasture;
    GuiGraphics lastFrame = new GuiGraphics();

    record Pasture(UUID id, List<UUID> tethered) {
    }

    /** What a loader does at Minecraft's moments (host.Fabric fires Fabric API's events, host.NeoForge posts NeoForge's). */
    interface Loader {
        /** The server's commands are set up: commands are registered. */
        void serverStarting(MinecraftServer server);

        void serverStarted(MinecraftServer server);

        void serverStopped(MinecraftServer server);

        void join(ServerPlayer player);

        void leave(ServerPlayer player);

        void clientJoin(Minecraft client);

        void clientLeave(Minecraft client);

        default void serverTickStart(MinecraftServer server) {
        }

        void levelTickEnd(ServerLevel level);

        default void playerTickEnd(ServerPlayer player) {
        }

        void serverTickEnd(MinecraftServer server);

        /** A player's attack on an entity reached the server: whether the loader's events let it land. */
        boolean attack(ServerPlayer player, Entity target);

        /** A player's use (right-click) of an entity reached the server: whether the loader's events let it go on. */
        boolean useEntity(ServerPlayer player, Entity target);

        /** A player's use (right-click) of a block reached the server: whether the loader's events let it go on. */
        boolean useBlock(ServerPlayer player, BlockHitResult hit);

        /** A player left-clicks a block to break it (instantly, as in creative): whether the loader's events let it break. */
        boolean breakBlock(ServerPlayer player, BlockPos pos, Direction face);
    }

    /** Starts the mods on the loader, then opens the world: the server starts, Dev (op) joins, the client connects. */
    Game(Path gameDir, String loaderName) throws Exception {
        loader = loaderName.equals("neoforge") ? new NeoForge(gameDir) : new Fabric();
        // -Dhost.dedicated=true (launcher flag --dedicated): the server acts as a dedicated one, not the client's singleplayer world
        server = new MinecraftServer(gameDir.resolve("saves").resolve("world"), !Boolean.getBoolean("host.dedicated"));
        loader.serverStarting(server);
        loader.serverStarted(server);
        GameProfile profile = profile("Dev");
        player = new ServerPlayer(server, server.overworld(), profile);
        server.getPlayerList().op(profile);
        server.getPlayerList().placeNewPlayer(player);
        loader.join(player);
        // Dev's options: GUI scale 1, so the 854 x 480 window has room for the PC and the panels beside it
        mc.options.guiScale().set(1);
        mc.getWindow().setGuiScale(mc.getWindow().calculateScale(1, false));
        mc.level = null;
        follow();
        mc.gameMode = new MultiPlayerGameMode(mc);
        mc.setConnection(new ClientPacketListener(mc));
        mc.setSingleplayerServer(server);
        CobblemonClient.INSTANCE.getStorage().getPcStores().put(clientPc.getUuid(), clientPc);
        // Cobblemon's client registers its party key (R) among the key mappings
        mc.options.keyMappings = Arrays.copyOf(mc.options.keyMappings, mc.options.keyMappings.length + 1);
        mc.options.keyMappings[mc.options.keyMappings.length - 1] = PartySendBinding.INSTANCE;
        loader.clientJoin(mc);
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** A player joins the server only (no client of its own): what is sent to it is printed. */
    ServerPlayer join(String name) {
        ServerPlayer joined = new ServerPlayer(server, server.overworld(), profile(name));
        server.getPlayerList().placeNewPlayer(joined);
        loader.join(joined);
        return joined;
    }

    void leave(ServerPlayer left) {
        loader.leave(left);
        server.getPlayerList().remove(left);
    }

    /** A command line the player typed: the server runs it on its next tick. */
    void command(ServerPlayer source, String line) {
        toServer.add(() -> server.getCommands().performPrefixedCommand(source.createCommandSourceStack(), line));
    }

    /** The client leaves the world and the integrated server stops. */
    void stop() {
        loader.clientLeave(mc);
        server.getPlayerList().getPlayers().forEach(this::leave);
        server.saveEverything(false, true, true);
        loader.serverStopped(server);
    }

    /** A player's attack on an entity: the server takes it on its next tick; a hit the loader lets land is the player's hand hit. */
    void attack(ServerPlayer who, Entity target) {
        toServer.add(() -> {
            if (loader.attack(who, target)) {
                who.attack(target);
            } else {
                log.add("the server refused " + who.getGameProfile().getName() + "'s attack on " + target.getName().getString());
            }
        });
    }

    /** A player's use (right-click) of an entity: the server takes it on its next tick unless the loader's events refuse it. */
    void useEntity(ServerPlayer who, Entity target) {
        String name = who.getGameProfile().getName();
        toServer.add(() -> log.add(loader.useEntity(who, target) ? name + " used " + target.getName().getString()
                : "the server refused " + name + "'s use of " + target.getName().getString()));
    }

    /** A player breaks a block (the attack key on it): the server takes it on its next tick; a break the loader lets through leaves air (Dev's client too). */
    void breakBlock(ServerPlayer who, BlockPos pos, Direction face) {
        toServer.add(() -> {
            if (loader.breakBlock(who, pos, face)) {
                who.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                toClient.add(client -> client.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
            } else {
                log.add("the server refused " + who.getGameProfile().getName() + "'s break at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
            }
        });
    }

    /** One game tick: the server, then the client (packets, Fabric's end tick), then a frame. */
    void tick() {
        serverTick();
        follow();
        while (!toClient.isEmpty()) {
            toClient.poll().accept(mc);
        }
        mc.tick();
        // Cobblemon's client tick: a click of its party key is a press
        if (PartySendBinding.INSTANCE.consumeClick()) {
            PartySendBinding.INSTANCE.onPress();
        }
        frame();
    }

    /** What the server tells Dev's client about Dev: a new level and player on a change of dimension (as a respawn packet), then its position and view. */
    private void follow() {
        if (mc.level == null || mc.level.dimension() != player.level().dimension()) {
            mc.level = new ClientLevel(player.level().dimension(), player.level());
            mc.player = new LocalPlayer(mc, mc.level, player.getGameProfile());
            mc.player.setId(player.getId());
            mc.level.addEntity(mc.player);
            mc.setCameraEntity(mc.player);
            mc.levelRenderer.setLevel(mc.level);
        }
        mc.player.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    /** Renders a frame as the game renderer does: the level (Fabric's WorldRenderEvents.LAST), the HUD and the open screen. */
    void frame() {
        mc.gameRenderer.render(DeltaTracker.ONE, true);
        lastFrame = mc.gameRenderer.getLastGuiGraphics();
    }

    /** The open screen drawn once more into a GuiGraphics that keeps its fills {minX, minY, maxX, maxY, colour} in screen coordinates. */
    List<int[]> screenFills(int mouseX, int mouseY) {
        List<int[]> fills = new ArrayList<>();
        mc.screen.renderWithTooltip(new GuiGraphics() {
            @Override
            public void fill(int minX, int minY, int maxX, int maxY, int color) {
                Vector3f min = pose().last().pose().transformPosition(minX, minY, 0.0F, new Vector3f());
                Vector3f max = pose().last().pose().transformPosition(maxX, maxY, 0.0F, new Vector3f());
                fills.add(new int[]{Math.round(min.x), Math.round(min.y), Math.round(max.x), Math.round(max.y), color});
            }
        }, mouseX, mouseY, 0.0F);
        return fills;
    }

    private void serverTick() {
        server.runAllTasks();
        for (Runnable task; (task = toServer.poll()) != null; ) {
            task.run();
        }
        for (NetworkPacket<?> packet; (packet = CobblemonNetwork.INSTANCE.sentToServer.poll()) != null; ) {
            receive(packet);
        }
        for (BlockHitResult hit; (hit = mc.gameMode.sentToServer.poll()) != null; ) {
            useBlock(hit);
        }
        loader.serverTickStart(server);
        server.tickServer();
        server.getAllLevels().forEach(loader::levelTickEnd);
        server.getPlayerList().getPlayers().forEach(loader::playerTickEnd);
        loader.serverTickEnd(server);
        for (int box = 0; box < BOXES; box++) {
            for (int slot = 0; slot < 30; slot++) {
                PCPosition position = new PCPosition(box, slot);
                if (clientPc.get(position) != pc[box][slot]) {
                    clientPc.set(position, pc[box][slot]);
                }
            }
        }
        sendPackets();
    }

    /** What the server got from the players' clients is printed; what it sent them: Dev's client handles it on its next tick, for the others it is printed. */
    @SuppressWarnings("unchecked")
    private void sendPackets() {
        for (ServerPlayer to : server.getPlayerList().getPlayers()) {
            to.connection.takeReceivedPayloads().forEach(payload ->
                    log.add("[from " + to.getGameProfile().getName() + "] payload " + payload.type().id() + " " + payload));
            for (Packet<?> packet : to.connection.takeSentPackets()) {
                if (to == player) {
                    toClient.add(client -> ((Packet<ClientGamePacketListener>) packet).handle(client.getConnection()));
                } else {
                    if (packet instanceof ClientboundCustomPayloadPacket custom && custom.payload().type().id().getPath().equals("s2c_load_surround_area")) {
                        answerAreaLoad(to, custom.payload());
                    }
                    log.add("[to " + to.getGameProfile().getName() + "] " + switch (packet) {
                        case ClientboundSystemChatPacket chat -> (chat.overlay() ? "action bar: " : "chat: ") + shown(chat.content());
                        case ClientboundCustomPayloadPacket custom -> "payload " + custom.payload().type().id() + " " + custom.payload();
                        default -> packet.getClass().getSimpleName();
                    });
                }
            }
        }
    }

    /** A server-only player's client has its surroundings loaded at once: it answers the mod's area-load request as the mod's client does (C2SFinishedLoading with the task), on the server's next tick. */
    private void answerAreaLoad(ServerPlayer to, CustomPacketPayload request) {
        try {
            Object task = request.getClass().getMethod("loadingTaskUuid").invoke(request);
            Class<?> type = Class.forName(request.getClass().getPackageName() + ".C2SFinishedLoading", true, request.getClass().getClassLoader());
            CustomPacketPayload answer = (CustomPacketPayload) type.getConstructor(String.class).newInstance(task);
            server.execute(() -> {
                if (loader instanceof NeoForge) {
                    NetworkRegistry.TO_SERVER.handle(NetworkRegistry.TO_SERVER.roundTrip(answer, server.registryAccess()), to, server::execute);
                } else {
                    ServerPlayNetworking.handle(to, PayloadTypeRegistryImpl.PLAY_C2S.roundTrip(answer, server.registryAccess()));
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A chat line as the player sees it, with the command a click on it runs. */
    static String shown(Component message) {
        ClickEvent click = message.getStyle().getClickEvent();
        return message.getString() + (click != null && click.getAction() == ClickEvent.Action.RUN_COMMAND ? " [click: " + click.getValue() + "]" : "");
    }

    /** Cobblemon's server handlers for the PC and pasture packets and a spectator leaving; a packet that does not fit the PC any more is ignored. */
    private void receive(NetworkPacket<?> packet) {
        switch (packet) {
            case MovePCPokemonPacket move when holds(move.getOldPosition(), move.getPokemonID()) && at(move.getNewPosition()) == null -> {
                put(move.getNewPosition(), at(move.getOldPosition()));
                put(move.getOldPosition(), null);
            }
            case SwapPCPokemonPacket swap when holds(swap.getPosition1(), swap.getPokemon1ID()) && holds(swap.getPosition2(), swap.getPokemon2ID()) -> {
                Pokemon first = at(swap.getPosition1());
                put(swap.getPosition1(), at(swap.getPosition2()));
                put(swap.getPosition2(), first);
            }
            case ReleasePCPokemonPacket release when holds(release.getPosition(), release.getPokemonID()) -> {
                log.add("released " + at(release.getPosition()).getSpecies());
                put(release.getPosition(), null);
                pastures.values().forEach(pasture -> pasture.tethered().remove(release.getPokemonID()));
            }
            case RemoveSpectatorPacket remove -> RemoveSpectatorHandler.INSTANCE.handle(remove, server, player);
            case PasturePokemonPacket send -> {
                Pasture pasture = pastures.values().stream().filter(p -> p.id().equals(send.getPastureId())).findFirst().orElse(null);
                Pokemon pokemon = find(send.getPokemonId());
                if (pasture != null && pokemon != null && pasture.tethered().size() < PASTURE_LIMIT && !pasture.tethered().contains(pokemon.getUuid())) {
                    pasture.tethered().add(pokemon.getUuid());
                    log.add(pokemon.getSpecies() + " is in the pasture");
                }
            }
            default -> log.add("server ignored " + packet.getClass().getSimpleName());
        }
    }

    /** A block use that reached the server: a pasture opens (Cobblemon's OpenPasturePacket back), a held pasture is placed. */
    private void useBlock(BlockHitResult hit) {
        if (!loader.useBlock(player, hit)) {
            log.add("the server refused Dev's use of the block at " + hit.getBlockPos().getX() + " " + hit.getBlockPos().getY() + " " + hit.getBlockPos().getZ());
            return;
        }
        Pasture pasture = pastures.get(hit.getBlockPos().asLong());
        if (pasture != null) {
            OpenPasturePacket packet = new OpenPasturePacket(clientPc.getUuid(), pasture.id(), PASTURE_LIMIT,
                    pasture.tethered().stream().map(OpenPasturePacket.PasturePokemonDataDTO::new).toList());
            toClient.add(client -> OpenPastureHandler.INSTANCE.handle(packet, client));
        } else if (holdingPasture) {
            holdingPasture = false;
            BlockPos at = hit.getBlockPos().relative(hit.getDirection());
            server.overworld().setBlock(at, PASTURE, 3);
            pastures.put(at.asLong(), new Pasture(UUID.randomUUID(), new ArrayList<>()));
            toClient.add(client -> client.level.setBlock(at, PASTURE, 3));
        }
    }

    Pokemon at(PCPosition position) {
        return pc[position.getBox()][position.getSlot()];
    }

    private void put(PCPosition position, Pokemon pokemon) {
        pc[position.getBox()][position.getSlot()] = pokemon;
    }

    private boolean holds(PCPosition position, UUID id) {
        return at(position) != null && at(position).getUuid().equals(id);
    }

    Pokemon find(UUID id) {
        for (Pokemon[] box : pc) {
            for (Pokemon pokemon : box) {
                if (pokemon != null && pokemon.getUuid().equals(id)) {
                    return pokemon;
                }
            }
        }
        return null;
    }
}
