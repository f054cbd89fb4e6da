/* Stand-in host (not served here): the console that plays the game: each line is a player's input or a host action, and gives back what happened. */
package host;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.ChallengeManager;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.net.messages.server.BattleChallengePacket;
import com.cobblemon.mod.common.net.serverhandling.ChallengeHandler;
import com.cobblemon.mod.common.net.serverhandling.battle.SpectateBattleHandler;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.UnaryOperator;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.debug.DebugRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/**
 * Each apply call clears the output, dispatches the line on its first word, and drives the host's
 * server and client directly, advancing ticks or frames itself. A line with a leading slash first
 * runs as Dev's command. After the verb runs, pending server log lines, chat messages not yet
 * shown and a changed action bar are appended, so each call reports only what is new. A
 * RuntimeException from any verb, such as a missing word or a bad number, becomes an "error:" line
 * and does not skip that trailing report.
 */
public final class Console implements UnaryOperator<String> {
    static final String HELP = """
            tick [n] | key <mapping> [KEY] | press <KEY> | type <text> | move <x> <y> | click <x> <y> | click <text>
            tp <x> <y> <z> | fill <x1> <y1> <z1> <x2> <y2> <z2> <block> | block <x> <y> <z> | entities | particles | screen | hud | pc [box] | give <species> [level] [male|female] [shiny] [ivs N|a,b,c,d,e,f] [ot NAME] [box N]
            place <x> <y> <z> | use <x> <y> <z> | useentity <x> <y> <z> | attack <x> <y> <z> | break <x> <y> <z> | save | /<command> | join <name> | leave <name> | op <name> | deop <name> | as <name> /<command> | quit
            view | sounds | sound <id> <x> <y> <z> | party <species> [level] | challenge <name> | spectate <name> | wild <species> [level] | move <n|name> | forfeit | as <name> <battle verb>
            """;
    /** Species the host knows: name, National Pokédex number, male ratio (-1 genderless), egg groups, label. */
    private static final List<String> SPECIES = List.of("Bulbasaur 1 0.875 MONSTER,GRASS", "Charmander 4 0.875 MONSTER,DRAGON",
            "Squirtle 7 0.875 MONSTER,WATER_1", "Pikachu 25 0.5 FIELD,FAIRY", "Zubat 41 0.5 FLYING", "Magikarp 129 0.5 WATER_2,DRAGON",
            "Ditto 132 -1 DITTO", "Eevee 133 0.875 FIELD", "Snorlax 143 0.875 -", "Mewtwo 150 -1 UNDISCOVERED legendary",
            "Mew 151 -1 UNDISCOVERED mythical", "Nihilego 793 -1 UNDISCOVERED ultra_beast");

    private final Game game;
    private final Showdown showdown = new Showdown();
    private int soundsSeen;
    private final StringBuilder out = new StringBuilder();
    private int chatSeen;
    private Component actionBarSeen;

    public Console(Path gameDir, String loader) throws Exception {
        game = new Game(gameDir, loader);
        game.tick();
    }

    @Override
    public String apply(String line) {
        out.setLength(0);
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().substring(words[0].length()).trim();
        try {
            if (line.trim().startsWith("/")) {
                game.command(game.player, line.trim());
                game.tick();
                words[0] = "";
            }
            switch (words[0]) {
                case "" -> {
                }
                case "quit" -> game.stop();
                case "join" -> {
                    game.join(words[1]);
                    print(words[1] + " joined the server");
                    game.tick();
                }
                case "leave" -> {
                    game.leave(player(words[1]));
                    print(words[1] + " left the server");
                    game.tick();
                }
                case "op", "deop" -> {
                    if (words[0].equals("op")) {
                        game.server.getPlayerList().op(player(words[1]).getGameProfile());
                    } else {
                        game.server.getPlayerList().deop(player(words[1]).getGameProfile());
                    }
                    print(words[1] + " permission level " + game.server.getPlayerList().getPermissionLevel(player(words[1]).getGameProfile()));
                }
                case "as" -> {
                    String asLine = rest.substring(words[1].length()).trim();
                    if (asLine.startsWith("/")) {
                        game.command(player(words[1]), asLine);
                        game.tick();
                    } else if (asLine.matches("(attack|break) .*")) {
                        String[] action = asLine.split("\\s+");
                        hit(player(words[1]), action[0].equals("attack"), blockPos(action));
                    } else {
                        battle(player(words[1]), asLine.split("\\s+"));
                    }
                }
                case "move" -> {
                    if (words.length == 3) {
                        pointer(false, words, rest);
                    } else {
                        battle(game.player, words);
                    }
                }
                case "party", "challenge", "wild", "forfeit" -> battle(game.player, words);
                case "spectate" -> {
                    ServerPlayer target = player(words[1]);
                    game.server.execute(() -> SpectateBattleHandler.INSTANCE.spectateBattle(target, game.player));
                    print("Dev asks to spectate " + words[1] + "'s battle");
                    game.tick();
                }
                case "view" -> {
                    BufferUploader.takeDrawnVertices();
                    DebugRenderer.takeFloatingTexts();
                    game.frame();
                    Camera camera = game.mc.gameRenderer.getMainCamera();
                    Entity viewer = game.mc.getCameraEntity();
                    print("Dev in " + game.player.level().dimension().location() + " at " + at(game.player.position()) + "; client level "
                            + game.mc.level.dimension().location());
                    print("camera: " + (viewer == game.mc.player ? "Dev" : BuiltInRegistries.ENTITY_TYPE.getKey(viewer.getType())) + " at "
                            + at(camera.getPosition()) + String.format(Locale.ROOT, " yaw %.1f pitch %.1f (its own %.1f %.1f) fov %.1f", camera.getYRot(),
                            camera.getXRot(), viewer.getYRot(), viewer.getXRot(), game.mc.gameRenderer.getLastFov()));
                    print(String.format(Locale.ROOT, "fog %.1f..%.1f; post effect ", RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd())
                            + (game.mc.gameRenderer.currentEffect() == null ? "none" : game.mc.gameRenderer.currentEffect().getName())
                            + "; vertices drawn " + BufferUploader.takeDrawnVertices());
                    DebugRenderer.takeFloatingTexts().forEach(text -> print("floating text " + text));
                }
                case "sound" -> {
                    // a sound the server plays at a place (as for a block placed there), through Dev's connection; vanilla's sounds are registered from the start
                    Objects.requireNonNull(SoundEvents.SNOW_PLACE);
                    ResourceKey<SoundEvent> key = ResourceKey.create(Registries.SOUND_EVENT, ResourceLocation.parse(words[1]));
                    game.player.connection.send(new ClientboundSoundPacket(BuiltInRegistries.SOUND_EVENT.getHolderOrThrow(key), SoundSource.BLOCKS,
                            Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), 1.0F, 1.0F, 0L));
                    game.tick();
                }
                case "sounds" -> {
                    List<SoundInstance> played = game.mc.getSoundManager().getPlayedSounds();
                    played.subList(Math.min(soundsSeen, played.size()), played.size()).forEach(sound -> print("sound " + sound.getLocation()));
                    soundsSeen = played.size();
                }
                case "tp" -> {
                    game.player.teleportTo(game.player.serverLevel(), Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                            Double.parseDouble(words[3]), game.player.getYRot(), game.player.getXRot());
                    game.tick();
                    print("Dev at " + game.player.getX() + " " + game.player.getY() + " " + game.player.getZ());
                }
                case "fill" -> fill(words);
                case "block" -> print("block at " + rest + ": " + BuiltInRegistries.BLOCK.getKey(game.player.level().getBlockState(blockPos(words)).getBlock()));
                case "entities" -> game.player.level().getAllEntities().stream().filter(e -> !(e instanceof Player)).forEach(e -> print(
                        BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + " at " + e.blockPosition().getX() + " " + e.blockPosition().getY() + " "
                        + e.blockPosition().getZ() + (e instanceof Display.TextDisplay text ? " \"" + text.getText().getString() + "\"" : "")));
                case "particles" -> {
                    Map<String, Long> kinds = new TreeMap<>();
                    game.mc.particleEngine.getParticles().forEach(p -> kinds.merge(p.getClass().getSimpleName(), 1L, Long::sum));
                    print("particles: " + kinds);
                }
                case "tick" -> {
                    int n = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < n; i++) {
                        game.tick();
                    }
                }
                case "key" -> key(words);
                case "press" -> {
                    press(keyCode(words[1]), 0);
                    game.frame();
                }
                case "type" -> {
                    for (char c : rest.toCharArray()) {
                        int key = Character.toUpperCase(c) < 128 ? Character.toUpperCase(c) : GLFW.GLFW_KEY_UNKNOWN;
                        int mods = Character.isUpperCase(c) ? GLFW.GLFW_MOD_SHIFT : 0;
                        game.mc.keyboardHandler.keyPress(0L, key, 0, GLFW.GLFW_PRESS, mods);
                        game.mc.keyboardHandler.charTyped(0L, c, mods);
                        game.mc.keyboardHandler.keyPress(0L, key, 0, GLFW.GLFW_RELEASE, mods);
                    }
                    game.frame();
                }
                case "click" -> pointer(true, words, rest);
                case "screen" -> screen();
                case "hud" -> {
                    print("action bar: " + (game.mc.gui.getOverlayMessage() == null ? "-" : game.mc.gui.getOverlayMessage().getString()));
                    List<Component> chat = game.mc.gui.getChat().getMessages();
                    chat.subList(Math.max(0, chat.size() - 10), chat.size()).forEach(message -> print("chat: " + message.getString()));
                    chatSeen = chat.size();
                    game.frame();
                    print("layers: " + String.join(" ", game.mc.gui.getDrawnLayers()));
                    if (game.mc.screen == null) {
                        game.lastFrame.texts().forEach(text -> print("text \"" + text.text() + "\" " + text.x() + " " + text.y()));
                    }
                }
                case "pc" -> {
                    if (!(game.mc.screen instanceof PCGUI)) {
                        game.mc.setScreen(new PCGUI(game.clientPc));
                    }
                    if (words.length > 1) {
                        ((PCGUI) game.mc.screen).getStorage().setBox(Integer.parseInt(words[1]) - 1);
                        print("viewing box " + words[1]);
                    }
                    game.frame();
                    listPc();
                }
                case "give" -> give(words);
                case "place" -> {
                    game.holdingPasture = true;
                    useBlock(blockPos(words).below(), "placed a pasture at " + rest);
                }
                case "use" -> useBlock(blockPos(words), "used the block at " + rest);
                case "useentity" -> {
                    game.useEntity(game.player, entityAt(game.player, blockPos(words)));
                    game.tick();
                }
                case "attack", "break" -> hit(game.player, words[0].equals("attack"), blockPos(words));
                case "save" -> {
                    game.server.saveEverything(false, true, true);
                    print("the world is saved");
                }
                case "help" -> out.append(HELP);
                default -> print("unknown verb; " + HELP);
            }
        } catch (RuntimeException e) {
            print("error: " + e);
        }
        game.log.forEach(this::print);
        game.log.clear();
        List<Component> chat = game.mc.gui.getChat().getMessages();
        chat.subList(Math.min(chatSeen, chat.size()), chat.size()).forEach(message -> print("[chat] " + Game.shown(message)));
        chatSeen = chat.size();
        Component actionBar = game.mc.gui.getOverlayMessage();
        // Compared by identity, so a message already reported is not repeated, while a new
        // Component with the same text is reported again.
        if (actionBar != null && actionBar != actionBarSeen) {
            print("[action bar] " + actionBar.getString());
        }
        actionBarSeen = actionBar;
        return out.toString();
    }

    private static String at(Vec3 pos) {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f", pos.x, pos.y, pos.z);
    }

    private ServerPlayer player(String name) {
        return game.server.getPlayerList().getPlayers().stream().filter(p -> p.getGameProfile().getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no player " + name + " on the server"));
    }

    private void print(String text) {
        out.append(text).append('\n');
    }

    /** Dev's level gets that block (a new block of that name if the stand-in does not know it yet) in the box between the corners. */
    private void fill(String[] words) {
        ResourceLocation id = ResourceLocation.parse(words[7]);
        // Minecraft freezes its block registry after startup, so a late registration would throw
        // there; here an unknown id such as mymod:test is registered on the spot as a plain Block
        // and then placed.
        Block block = BuiltInRegistries.BLOCK.containsKey(id) ? BuiltInRegistries.BLOCK.get(id) : Registry.register(BuiltInRegistries.BLOCK, id, new Block());
        int[] c = Arrays.stream(words, 1, 7).mapToInt(Integer::parseInt).toArray();
        int count = 0;
        for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++) {
            for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++) {
                for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++) {
                    count += game.player.serverLevel().setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3) ? 1 : 0;
                }
            }
        }
        print("filled " + count + " blocks with " + id);
        game.tick();
    }

    /** key MAPPING KEY binds the mapping (one the controls screen lists) as that screen does; key MAPPING presses its key. */
    private void key(String[] words) {
        KeyMapping mapping = Arrays.stream(game.mc.options.keyMappings).filter(k -> k.getName().equals(words[1])).findFirst().orElse(null);
        if (mapping == null) {
            print("no key mapping " + words[1]);
        } else if (words.length > 2) {
            mapping.setKey(keyCode(words[2]));
            print(words[1] + " bound to " + words[2].toUpperCase(Locale.ROOT));
        } else if (mapping.keyCode() == -1) {
            print(words[1] + " is unbound; bind it with: key " + words[1] + " <KEY>");
        } else {
            press(mapping.keyCode(), 0);
            game.tick();
        }
    }

    private void press(int key, int mods) {
        game.mc.keyboardHandler.keyPress(0L, key, 0, GLFW.GLFW_PRESS, mods);
        game.mc.keyboardHandler.keyPress(0L, key, 0, GLFW.GLFW_RELEASE, mods);
    }

    /** A GLFW key name (ENTER, BACKSPACE, A, 7, F4...) to its key code. */
    private static int keyCode(String name) {
        String key = name.toUpperCase(Locale.ROOT);
        if (key.length() == 1) {
            // GLFW's codes for letters and digits equal their uppercase ASCII codes, so "a" gives
            // 65 (GLFW_KEY_A) and "7" gives 55 (GLFW_KEY_7).
            return key.charAt(0);
        }
        if (key.matches("F\\d+")) {
            // For example, F4 gives GLFW_KEY_F1 + 3.
            return GLFW.GLFW_KEY_F1 + Integer.parseInt(key.substring(1)) - 1;
        }
        return switch (key) {
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "KP_ENTER" -> GLFW.GLFW_KEY_KP_ENTER;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "DELETE" -> GLFW.GLFW_KEY_DELETE;
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }

    /** The cursor moves to a GUI position (or onto a text of the last frame) and, for a click, the left button is pressed there. */
    private void pointer(boolean click, String[] words, String rest) {
        int x;
        int y;
        if (words.length == 3 && words[1].matches("-?\\d+") && words[2].matches("-?\\d+")) {
            x = Integer.parseInt(words[1]);
            y = Integer.parseInt(words[2]);
        } else {
            game.frame();
            GuiGraphics.DrawnText text = game.lastFrame.texts().stream().filter(t -> t.text().equals(rest)).findFirst()
                    .or(() -> game.lastFrame.texts().stream().filter(t -> t.text().contains(rest)).findFirst())
                    .orElseThrow(() -> new IllegalArgumentException("no text \"" + rest + "\" on the screen"));
            x = text.x() + 2;
            y = text.y() + 2;
        }
        var window = game.mc.getWindow();
        // The GUI position is scaled up to window pixels, the coordinates MouseHandler takes; for
        // example, a 1920-wide window at GUI width 480 maps x 100 to 400.
        game.mc.mouseHandler.onMove(0L, (double) x * window.getScreenWidth() / window.getGuiScaledWidth(),
                (double) y * window.getScreenHeight() / window.getGuiScaledHeight());
        if (click) {
            game.mc.mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
            game.mc.mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
            print("clicked " + x + " " + y);
        }
        game.frame();
    }

    private void screen() {
        game.frame();
        if (game.mc.screen == null) {
            print("no screen open");
            return;
        }
        print("screen: " + game.mc.screen.getClass().getSimpleName());
        for (Class<?> type = game.mc.screen.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == EditBox.class) {
                    try {
                        field.setAccessible(true);
                        EditBox box = (EditBox) field.get(game.mc.screen);
                        print("widget " + field.getName() + ": \"" + (box == null ? "" : box.getValue()) + "\"");
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        List<GuiGraphics.DrawnText> shown = new ArrayList<>();
        for (GuiGraphics.DrawnText text : game.lastFrame.texts()) {
            // outlined texts are drawn several times a pixel apart: shown once
            if (shown.stream().noneMatch(t -> t.text().equals(text.text()) && Math.abs(t.x() - text.x()) <= 2 && Math.abs(t.y() - text.y()) <= 2)) {
                shown.add(text);
                print("text \"" + text.text() + "\" " + text.x() + " " + text.y());
            }
        }
        int x = (int) (game.mc.mouseHandler.xpos() * game.mc.getWindow().getGuiScaledWidth() / game.mc.getWindow().getScreenWidth());
        int y = (int) (game.mc.mouseHandler.ypos() * game.mc.getWindow().getGuiScaledHeight() / game.mc.getWindow().getScreenHeight());
        StringBuilder colours = new StringBuilder();
        game.screenFills(x, y).stream().filter(f -> x >= f[0] && x < f[2] && y >= f[1] && y < f[3]).forEach(f -> colours.append(String.format(" #%08X", f[4])));
        print("colours at the cursor " + x + " " + y + ":" + colours);
    }

    private void listPc() {
        for (int box = 0; box < Game.BOXES; box++) {
            StringBuilder line = new StringBuilder();
            for (int slot = 0; slot < 30; slot++) {
                Pokemon pokemon = game.pc[box][slot];
                if (pokemon != null) {
                    line.append(' ').append(slot + 1).append(':').append(describe(pokemon));
                }
            }
            if (!line.isEmpty()) {
                print("box " + (box + 1) + ":" + line);
            }
        }
    }

    private static String describe(Pokemon pokemon) {
        int ivs = Arrays.stream(Stats.values()).mapToInt(stat -> pokemon.getIvs().get(stat)).sum();
        return pokemon.getSpecies().getName() + "(" + pokemon.getLevel() + "," + pokemon.getGender().name().charAt(0)
                + (pokemon.getShiny() ? ",shiny" : "") + ",iv" + ivs + ")";
    }

    /** Cobblemon's battle actions for a player: a Pokémon into the party, a challenge (accepted at once), a wild battle, a move, forfeit. */
    private void battle(ServerPlayer who, String[] words) {
        String name = who.getGameProfile().getName();
        switch (words[0]) {
            case "party" -> {
                Pokemon pokemon = newPokemon(words[1], who);
                if (words.length > 2) {
                    pokemon.setLevel(Integer.parseInt(words[2]));
                }
                print(Cobblemon.INSTANCE.getStorage().getParty(who).add(pokemon) ? "gave " + describe(pokemon) + " to " + name + "'s party" : "the party is full");
            }
            case "challenge" -> {
                ServerPlayer receiver = player(words[1]);
                print(name + " challenged " + words[1] + "; " + words[1] + " accepted");
                // In Cobblemon the receiver answers a challenge request; here no request is sent,
                // and onAccept runs on the server thread straight away.
                game.server.execute(() -> ChallengeManager.INSTANCE.onAccept(
                        new ChallengeManager.SinglesBattleChallenge(who, receiver, BattleFormat.Companion.getGEN_9_SINGLES())));
            }
            case "wild" -> game.server.execute(() -> {
                Pokemon pokemon = newPokemon(words[1], who);
                pokemon.setOriginalTrainer(null);
                pokemon.setOriginalTrainerName(null);
                if (words.length > 2) {
                    pokemon.setLevel(Integer.parseInt(words[2]));
                }
                PokemonEntity wild = new PokemonEntity(who.level(), pokemon, CobblemonEntities.POKEMON);
                wild.setPos(who.position().add(8.0, 0.0, 0.0));
                who.level().addFreshEntity(wild);
                Iterator<Pokemon> party = Cobblemon.INSTANCE.getStorage().getParty(who).iterator();
                if (!party.hasNext()) {
                    game.log.add(name + " has no Pokémon in the party");
                    return;
                }
                game.log.add("a wild " + words[1] + " appeared; " + name + " challenges it");
                // Cobblemon's client sends the challenge on the targeted Pokémon with the first party Pokémon; its server handler starts the battle
                ChallengeHandler.INSTANCE.handle(new BattleChallengePacket(wild.getId(), party.next().getUuid()), game.server, who);
            });
            case "move" -> game.server.execute(() -> game.log.add(showdown.choose(who, words[1])));
            case "forfeit" -> game.server.execute(() -> game.log.add(showdown.forfeit(who)));
            default -> throw new IllegalArgumentException("unknown verb " + words[0]);
        }
        game.tick();
    }

    /** A new Pokémon of that species (the host's list gives number, gender ratio, egg groups, label), its trainer the player. */
    private static Pokemon newPokemon(String name, ServerPlayer trainer) {
        String[] known = SPECIES.stream().map(s -> s.split(" ")).filter(s -> s[0].equalsIgnoreCase(name)).findFirst()
                .orElse(new String[]{name, "0", "0.5", "-"});
        Species species = new Species(known[0], Integer.parseInt(known[1]), Float.parseFloat(known[2]));
        if (!known[3].equals("-")) {
            Arrays.stream(known[3].split(",")).map(EggGroup::valueOf).forEach(species.getEggGroups()::add);
        }
        if (known.length > 4) {
            species.getLabels().add(known[4]);
        }
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(species);
        float ratio = species.getStandardForm().getMaleRatio();
        // Cobblemon rolls gender at random from the male ratio, but here it is fixed: below 0
        // gives genderless, exactly 0 gives female and anything above 0 gives male, so Pikachu at
        // 0.5 is always male.
        pokemon.setGender(ratio < 0 ? Gender.GENDERLESS : ratio == 0 ? Gender.FEMALE : Gender.MALE);
        pokemon.setOriginalTrainer(trainer.getUUID().toString());
        pokemon.setOriginalTrainerName(trainer.getGameProfile().getName());
        return pokemon;
    }

    /** Cobblemon's give, as an op would run it: the new Pokémon goes to the first free PC slot (of box N if given). */
    private void give(String[] words) {
        Pokemon pokemon = newPokemon(words[1], game.player);
        int firstBox = 0;
        for (int i = 2; i < words.length; i++) {
            switch (words[i].toLowerCase(Locale.ROOT)) {
                case "male" -> pokemon.setGender(Gender.MALE);
                case "female" -> pokemon.setGender(Gender.FEMALE);
                case "shiny" -> pokemon.setShiny(true);
                case "ivs" -> {
                    String[] values = words[++i].split(",");
                    for (Stats stat : Stats.values()) {
                        pokemon.getIvs().set(stat, Integer.parseInt(values[values.length == 1 ? 0 : stat.ordinal()]));
                    }
                }
                case "ot" -> {
                    pokemon.setOriginalTrainer(words[++i]);
                    pokemon.setOriginalTrainerName(null);
                }
                // The box number is 1-based: "box 3" starts the search at index 2, and later boxes
                // are tried when that one is full, but earlier boxes never are.
                case "box" -> firstBox = Integer.parseInt(words[++i]) - 1;
                default -> pokemon.setLevel(Integer.parseInt(words[i]));
            }
        }
        for (int box = firstBox; box < Game.BOXES; box++) {
            for (int slot = 0; slot < 30; slot++) {
                if (game.pc[box][slot] == null) {
                    game.pc[box][slot] = pokemon;
                    print("gave " + describe(pokemon) + " -> box " + (box + 1) + " slot " + (slot + 1));
                    game.tick();
                    return;
                }
            }
        }
        print("the PC is full");
    }

    private static BlockPos blockPos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    /**
     * The player presses the attack key on the first other entity standing in that block, or on the block (breaking it, as in creative).
     * Dev's client sees the key first (Minecraft.startAttack); a player without a client here sends it straight to the server.
     */
    private void hit(ServerPlayer who, boolean attack, BlockPos pos) {
        Entity target = attack ? entityAt(who, pos) : null;
        if (who == game.player) {
            // In the game, hitResult comes from the crosshair ray each frame; the host sets it by
            // hand so that startAttack targets this entity or the block's top face.
            game.mc.hitResult = attack ? new EntityHitResult(target, target.position()) : new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        }
        if (who != game.player || game.mc.startAttack()) {
            if (attack) {
                game.attack(who, target);
            } else {
                game.breakBlock(who, pos, Direction.UP);
            }
        } else {
            print("Dev's client cancelled the attack key");
        }
        game.tick();
        Block block = who.level().getBlockState(pos).getBlock();
        print(attack ? target.getName().getString() + (target instanceof LivingEntity living ? " health " + living.getHealth() : "")
                : "the block at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": " + BuiltInRegistries.BLOCK.getKey(block));
    }

    /** The first entity other than the player standing in that block. */
    private static Entity entityAt(ServerPlayer who, BlockPos pos) {
        return who.serverLevel().getAllEntities().stream().filter(e -> e != who && e.blockPosition().equals(pos)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entity at " + pos.getX() + " " + pos.getY() + " " + pos.getZ()));
    }

    /** The player looks at the block's top and right-clicks it; the use reaches the server on the next tick. */
    private void useBlock(BlockPos pos, String done) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        // Set by hand in place of the crosshair ray, as in hit.
        game.mc.hitResult = hit;
        game.mc.gameMode.useItemOn(game.mc.player, InteractionHand.MAIN_HAND, hit);
        game.tick();
        game.tick();
        print(done);
    }
}
