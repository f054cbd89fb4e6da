package com.nortevan.cobblemoncinematics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import host.Launcher;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import org.junit.jupiter.api.Test;

/** C22-C28 on the Fabric start, driven through console lines; then the rules they rest on. */
class ArenaLifecycleJobsTest extends StartTest {
    /** Ash (joined, no client here) an op; Dev and Ash with a Pokémon each; Dev challenges Ash: the arena is staged and both are teleported in. */
    static final String[] ARENA = {"op Ash", "party Pikachu", "as Ash party Eevee", "challenge Ash", "tick 120"};
    /** Ash challenges Misty (two players with no client here); 600 ticks on, their arena battle runs. */
    static final String[] OTHERS_BATTLE = {"join Ash", "join Misty", "as Misty party Zubat", "as Ash party Eevee", "as Ash challenge Misty", "tick 600"};
    private static final Pattern CLICK = Pattern.compile("\\[click: (/ccc battles spectate \\S+)]");

    @Test
    void c22VoidProtections() throws Exception {
        run("join Ash", "op Ash", "/gym tp 0", "as Ash /gym tp 0", "fill 2 100 0 2 100 0 minecraft:stone");
        // Dev's client cancels the attack key in the void; its use reaches the server, which refuses it
        has(run("attack 0 102 0"), "Dev's client cancelled the attack key", "Ash health 20.0");
        has(run("break 2 100 0"), "Dev's client cancelled the attack key", "the block at 2 100 0: minecraft:stone");
        has(run("place 2 101 0", "block 2 101 0"), "the server refused Dev's use of the block at 2 100 0", "block at 2 101 0: minecraft:air");
        has(run("useentity 0 102 0"), "the server refused Dev's use of Ash");
        // a player without the mod's client reaches the server's protections
        has(run("as Ash attack 0 102 0"), "the server refused Ash's attack on Dev", "Dev health 20.0");
        has(run("as Ash break 2 100 0"), "the server refused Ash's break at 2 100 0", "the block at 2 100 0: minecraft:stone");
    }

    @Test
    void c23JoinAndLeave() throws Exception {
        System.setProperty("host.dedicated", "true");
        try {
            // a server that is not the client's singleplayer world pushes its policy to each joining player
            has(run("join Ash"), "[to Ash] payload cobblemoncinematiccombat:s2c_server_preferences");
        } finally {
            System.clearProperty("host.dedicated");
        }
        has(run("op Ash", "as Ash /gym tp 0", "/gym info 0"), "Players inside (1): [Ash]");
        // Ash comes back where it left, in the void, and is sent out of it
        has(run("leave Ash", "join Ash", "/gym info 0"), "Players inside (0): []");
        run(ARENA);
        has(run("/gym info 0"), "Active: true", "Players inside (2)");
        // leaving inside an active arena closes it and sends the others back
        String out = run("leave Ash", "/gym info 0", "view");
        has(out, "Active: false", "Players inside (0): []", "Dev in minecraft:overworld");
        // the area load that was to follow waits for no one who has left
        run("tick 100");
        Field tasks = Class.forName("com.nortevan.cobblemoncinematics.common.loading.ServerLoader", true, game.getClass().getClassLoader())
                .getDeclaredField("loadingTasks");
        tasks.setAccessible(true);
        assertEquals(List.of(), tasks.get(null));
    }

    @Test
    void c24ServerStartCleanup() throws Exception {
        has(run("/gym structure new", "press F7", "tick 6", "entities"), "text_display", "\"Corner 1\"");
        has(run("join Ash", "party Pikachu", "as Ash party Eevee", "challenge Ash", "/gym info"), "Plots: [0]");
        // the world is saved while the plot is staged and the label stands; then the server goes down without its own cleanup
        run("save");
        assertTrue(saved("saves/world/entities.dat").contains("ccc_editor_label"));
        game = Launcher.start(dir, loader());
        String out = run("/gym info", "entities");
        has(out, "Active gyms: 0");
        assertFalse(out.contains("text_display"), out);
    }

    @Test
    void c25ArenaBattlesListAndSpectate() throws Exception {
        String list = run(OTHERS_BATTLE) + run("/ccc battles");
        has(list, "Active arena battles: 1", "[Arena 1] Misty vs. Ash [click: /ccc battles spectate ");
        // the line's click runs the spectate command: Dev stands at the arena's spectator point, watches and has Cobblemon's spectator screen
        has(run(click(list), "tick 2", "view", "screen"), "Teleported and spectating arena battle.",
                "Dev in cobblemoncinematiccombat:cinematic_void at 1.5 101.0 7.5", "camera: minecraft:armor_stand", "screen: BattleGUI", "text \"Back\"");
        // Back: Cobblemon's RemoveSpectatorHandler (its mixin) takes Dev out of the arena
        has(run("click Back", "tick 2", "view"), "Dev in minecraft:overworld");
    }

    @Test
    void c26SpectateViaCobblemon() throws Exception {
        // Ash's wild battle (no arena) turns rainy once the turn's camera shots are done
        has(run("join Ash", "as Ash party Eevee", "as Ash wild Zubat", "as Ash move 3", "tick 420"), "[to Ash] payload cobblemoncinematiccombat:s2c_weather_change");
        assertEquals(List.of(), weather());
        // Cobblemon's spectate (SpectateBattleHandler, its mixin): Dev's camera joins and the rain reaches Dev's client
        has(run("spectate Ash", "tick 2", "view"), "camera: minecraft:armor_stand", "fov 80.0");
        assertTrue(weather().getFirst().startsWith("RAIN "), weather()::toString);
    }

    @Test
    void c27LeaveOrRejoinTheCamera() throws Exception {
        run("join Ash", "as Ash party Eevee", "as Ash wild Zubat", "spectate Ash", "tick 2");
        // the spectator's Back (BattleGUI mixin): the camera is left (toggle-watching payload) and Cobblemon drops the spectator
        has(run("click Back", "tick 2", "view", "screen"), "C2SToggleWatchingPayload[watching=false]", "camera: Dev", "no screen open");
        // spectating again joins the camera again
        has(run("spectate Ash", "tick 2", "view"), "camera: minecraft:armor_stand");
        // Dev's own battle: Catch (BattleGeneralActionSelection mixin) leaves the camera and the screen makes way for the ball
        has(run("click Back", "party Pikachu", "wild Rattata", "tick 2", "view"), "camera: minecraft:armor_stand");
        has(run("click Catch", "tick 2", "view", "screen"), "C2SToggleWatchingPayload[watching=false]", "camera: Dev", "no screen open");
        // Cobblemon's R key (PartySendBinding mixin) rejoins the camera, and Cobblemon brings the battle screen back
        has(run("press R", "tick 2", "view", "screen"), "C2SToggleWatchingPayload[watching=true]", "camera: minecraft:armor_stand", "screen: BattleGUI");
        // in the next battle, Run leaves the camera too
        has(run("forfeit", "wild Rattata", "tick 2", "click Run", "tick 2", "view"), "C2SToggleWatchingPayload[watching=false]", "camera: Dev");
    }

    @Test
    void c28RunFromArenaBattle() throws Exception {
        assumeTrue(loader().equals("fabric"), "the Run button's arena request is a Fabric mixin");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/cobblemoncinematiccombat-client-preferences.json"), "{\"arenaWildPve\": true}");
        // a wild battle from the overworld (Cobblemon's ChallengeHandler, its mixin) is staged in an arena (PvW)
        has(run("tp 20.5 64 -7.5", "party Pikachu", "wild Zubat", "tick 460", "view", "/ccc battles"), "Dev in cobblemoncinematiccombat:cinematic_void", "[Arena 1] Dev vs. Zubat");
        // Run: the camera is left, the server ends the battle and starts the plot's closing countdown
        has(run("click Run", "tick 2", "/ccc battles", "/gym info 0"), "C2SRunFromArenaBattlePayload", "No active arena battles.", "Closing: yes");
        has(run("tick 260", "view", "/gym info 0"), "Dev in minecraft:overworld at 20.5 64.0 -7.5", "Active: false");
    }

    /** The protections hold in the void only: the same actions go through in the overworld. */
    @Test
    void protectionsOnlyInTheVoid() throws Exception {
        has(run("join Ash", "attack 0 64 0"), "Ash health 19.0");
        has(run("fill 2 64 0 2 64 0 minecraft:stone", "break 2 64 0"), "the block at 2 64 0: minecraft:air");
        String out = run("place 2 64 0", "block 2 64 0");
        assertFalse(out.contains("refused") || out.contains("minecraft:air"), out);
        has(run("as Ash attack 0 64 0", "as Ash break 2 64 0"), "Dev health 19.0", "the block at 2 64 0: minecraft:air");
    }

    /** Who may spectate an arena battle through /ccc battles, and when the camera joins a spectator by itself. */
    @Test
    void spectatePermissions() throws Exception {
        sameOnBothLoaders();
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/cobblemoncinematiccombat-client-preferences.json"),
                "{\"arenaAllowSpectators\": false, \"cameraAutoJoinSpectator\": false}");
        String list = run(OTHERS_BATTLE) + run("/ccc battles");
        has(run(click(list)), "Arena spectating is disabled in your cinematic preferences.");
        has(run("/ccc battles spectate 00000000-0000-0000-0000-000000000000"), "That arena battle is no longer active.");
        // Cobblemon's own spectate still works, without the camera
        has(run("spectate Ash", "tick 12", "view", "screen"), "camera: Dev", "text \"Back\"");
    }

    /** The command a chat line's click runs. */
    static String click(String out) {
        Matcher m = CLICK.matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    /** The client's battle weather effects (ClientWeatherManager): type and intensity each. */
    List<String> weather() throws Exception {
        Class<?> manager = Class.forName("com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager", true, game.getClass().getClassLoader());
        List<String> effects = new ArrayList<>();
        for (Object effect : (Iterable<?>) manager.getMethod("getVisibleEffectsSnapshot").invoke(null)) {
            effects.add(call(effect, "getType") + " " + call(effect, "getCurrentIntensity"));
        }
        return effects;
    }

    /** The saved file's text (gzip NBT: its strings are plain bytes). */
    String saved(String path) throws IOException {
        try (InputStream in = new GZIPInputStream(Files.newInputStream(dir.resolve(path)))) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
