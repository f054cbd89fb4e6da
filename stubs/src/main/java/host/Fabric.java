/* Stand-in host (not served here): Fabric Loader's part of the start (the mods' fabric.mod.json, their mixin configs and entrypoints) and the Fabric API events fired at Minecraft's moments. */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** Defined by the game loader; the launcher's (parent) copy only reads the mixin configs. Client end tick, HUD and world render are fired by Minecraft, Gui and LevelRenderer. */
final class Fabric implements Game.Loader {
    private final List<JsonObject> mods = mods();

    /** Creates and calls the "main" entrypoints of every mod, then the "client" ones, as Fabric Loader does on a client. */
    Fabric() throws IOException, ReflectiveOperationException {
        call("main", "onInitialize");
        call("client", "onInitializeClient");
    }

    /** Every fabric.mod.json on the classpath. */
    private static List<JsonObject> mods() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(Fabric.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        return mods;
    }

    static List<String> mixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : mods()) {
            if (mod.has("mixins")) {
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    // Object entries' "environment" key is not read, so every listed config is
                    // taken; Fabric Loader leaves out configs meant only for the other side.
                    configs.add(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                }
            }
        }
        return configs;
    }

    private void call(String entrypoint, String method) throws ReflectiveOperationException {
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(entrypoint)) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray(entrypoint)) {
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                // Only "value" is read as a class name here: the "adapter" key is ignored, and
                // Fabric Loader's "Class::member" form would fail to load.
                Object instance = Class.forName(name, true, Fabric.class.getClassLoader()).getConstructor().newInstance();
                instance.getClass().getMethod(method).invoke(instance);
                System.out.println("[host] " + mod.get("id").getAsString() + ": " + entrypoint + " entrypoint " + name);
            }
        }
    }

    @Override
    public void serverStarting(MinecraftServer server) {
        // Always fired here with INTEGRATED once the server starts; Fabric API fires it as the
        // command set is built, with that server's own selection.
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(), CommandBuildContext.simple(), Commands.CommandSelection.INTEGRATED);
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    @Override
    public void join(ServerPlayer player) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> ServerPlayNetworking.send(player, payload), player.server);
    }

    @Override
    public void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, player.server);
    }

    @Override
    public void clientJoin(Minecraft client) {
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.getConnection(), ClientPlayNetworking::send, client);
    }

    @Override
    public void clientLeave(Minecraft client) {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.getConnection(), client);
    }

    @Override
    public void serverTickStart(MinecraftServer server) {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
    }

    @Override
    public void levelTickEnd(ServerLevel level) {
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(level);
    }

    @Override
    public void serverTickEnd(MinecraftServer server) {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    /** Fabric API fires these on the server where the packets are handled: any result other than PASS stops the action. */
    @Override
    public boolean attack(ServerPlayer player, Entity target) {
        return AttackEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, target, null) == InteractionResult.PASS;
    }

    @Override
    public boolean useEntity(ServerPlayer player, Entity target) {
        return UseEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, target,
                new EntityHitResult(target, target.position())) == InteractionResult.PASS;
    }

    @Override
    public boolean useBlock(ServerPlayer player, BlockHitResult hit) {
        // Only the main hand is passed; Fabric API fires these with the hand the use came from.
        return UseBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, hit) == InteractionResult.PASS;
    }

    @Override
    public boolean breakBlock(ServerPlayer player, BlockPos pos, Direction face) {
        // BEFORE always gets a null block entity here, and AFTER and CANCELED are never fired,
        // unlike Fabric API.
        return AttackBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, pos, face) == InteractionResult.PASS
                && PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(player.level(), player, pos, player.level().getBlockState(pos), null);
    }
}
