/*
 * Starts the game itself with the host.dedicated property, then drives the preference screens with
 * click lines and checks three things: the screen text, the client and server JSON files, and what
 * ServerPreferenceStore holds for Dev, read by reflection. c14 and c29 quit and start again within
 * one test, c14 to switch from singleplayer to a dedicated server and c29 to check that settings
 * persist. Setting game here means StartTest.run drives this instance instead of starting its own.
 */
package com.nortevan.cobblemoncinematics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Launcher;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** C13-C15, C29 on Fabric: Dev uses the preference screens in a singleplayer world or on a dedicated server (launcher flag --dedicated). */
class PreferencesJobsTest extends StartTest {
    /**
     * The name-based UUID from "OfflinePlayer:Dev", the id the game gives an offline player named
     * Dev, so store lookups use his key.
     */
    private static final UUID DEV = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
    private void start(boolean dedicated) throws Exception {
        // Set before every start so the launcher runs a dedicated server or singleplayer as asked.
        System.setProperty("host.dedicated", String.valueOf(dedicated));
        game = Launcher.start(dir, loader());
    }

    private String json(String side) throws Exception {
        // side is "client" or "server", the two preference files under config.
        return Files.readString(dir.resolve("config/cobblemoncinematiccombat-" + side + "-preferences.json"));
    }

    /** What the server keeps for Dev (ServerPreferenceStore). */
    private String store(String method) throws Exception {
        // A static method of the game loader's store that takes Dev's UUID; String.valueOf turns
        // its result into text for has.
        return String.valueOf(Class.forName("com.nortevan.cobblemoncinematics.preferences.ServerPreferenceStore", true,
                game.getClass().getClassLoader()).getMethod(method, UUID.class).invoke(null, DEV));
    }

    @Test
    void c13PreferencesScreen() throws Exception {
        // Written before start so the server loads with weather rendering off.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/cobblemoncinematiccombat-server-preferences.json"), "{\"renderWeather\": false}");
        start(true);
        // key O; the server's policy came with S2CServerPreferences at the join: weather is locked off
        has(run("key key.cobblemoncinematics.open_config_menu", "screen"), "Render weather effects (Server disabled): OFF",
                "Use cameras for NPC battles: ON");
        // Flips both options and saves with Done after a tick.
        run("click Render weather effects", "click Use cameras for NPC battles", "tick 2", "click Done");
        // The client keeps its own choice of weather on in the file, while the screen still shows
        // it locked off by the server.
        has(run("/ccc preferences", "screen"), "Use cameras for NPC battles: OFF", "Render weather effects (Server disabled): OFF");
        has(json("client"), "\"cameraNpc\": false", "\"renderWeather\": true");
        // C2SUpdatePreferences reached the server, which limits it by its policy
        has(store("effectivePreferences"), "cameraNpc=false", "renderWeather=false", "renderSounds=true");
    }

    @Test
    void c14CameraScreen() throws Exception {
        start(false);
        run("/ccc preferences", "click Camera & Zoom...", "tick 2");
        // One click on the distance sets 1.1×, saved on the client side in singleplayer.
        has(run("click Battle camera distance", "tick 2", "screen"), "Singleplayer: saved to your client preferences",
                "Battle camera distance: 1.1×");
        has(json("client"), "\"cameraZoomDistanceMultiplier\": 1.1");
        // In singleplayer the server's store holds the same multiplier.
        assertEquals("1.1", store("cameraZoomDistanceMultiplier"));
        // Quit ends this game before the dedicated start replaces it.
        run("quit");
        // on a dedicated server Dev (op) sets the server's angles for everyone; deopped, the screen is read-only
        start(true);
        // Ash joins so the server-wide broadcast can be seen reaching another player.
        run("join Ash", "/ccc preferences", "click Camera & Zoom...", "tick 2");
        has(run("click Top Down", "tick 2", "screen"), "Multiplayer: changes apply server-wide and save immediately",
                "Top Down: Blocked", "[to Ash] payload cobblemoncinematiccombat:s2c_server_camera_settings");
        has(json("server"), "\"slide\"", "\"static_split_close_front\"");
        // Once Top Down is blocked, the server file no longer names it.
        assertEquals(-1, json("server").indexOf("top_down"));
        // After the deop, reopening the screen shows it read-only and the click changes nothing.
        run("deop Dev", "click Done", "click Camera & Zoom...", "tick 2");
        has(run("click Top Down", "tick 2", "screen"), "Multiplayer: controlled by the server", "Top Down: Blocked");
    }

    @Test
    void c15ArenaScreens() throws Exception {
        // Copies the shipped arena files with "arena" replaced by "cave" in their names, giving a
        // second gym named cave.
        Path cave = Files.createDirectories(dir.resolve("gyms/cave"));
        for (String file : new String[]{"arena.nbt", "arena_config.json"}) {
            try (InputStream in = getClass().getResourceAsStream("/data/cobblemoncinematiccombat/structure/gyms/arena/" + file)) {
                Files.copy(in, cave.resolve(file.replace("arena", "cave")));
            }
        }
        start(true);
        // the arena picker lists what S2CGymList brought: server default, Standard Arena, Cave
        run("join Ash", "/ccc preferences", "tick 2", "click Battle arena", "click Battle arena", "tick 2");
        has(json("client"), "\"selectedGym\": \"cave\"");
        // The server stores Dev's pick as his preferred gym.
        assertEquals("cave", store("preferredGym"));
        run("click Server Arenas...", "tick 2");
        // One click sets the default arena to Cave, the other locks players to it, and Ash
        // receives the new gym list.
        has(run("click Default arena", "click Players may choose another arena", "tick 2", "screen"),
                "Default arena: Cave", "Players may choose another arena: Server default only",
                "[to Ash] payload cobblemoncinematiccombat:s2c_gym_list", "serverDefaultGym=cave, serverAllowsPlayerSelection=false");
        has(json("server"), "\"defaultGym\": \"cave\"", "\"allowPlayerGymSelection\": false");
        // With selection locked, Dev's picker shows the server default instead of his own choice.
        has(run("click Done", "screen"), "Battle arena (Server controlled): Server default: Cave");
    }

    @Test
    void c29PreferencesPersist() throws Exception {
        start(true);
        // Changes one toggle and the camera distance, then quits so the next start must read them
        // back.
        run("/ccc preferences", "click Use arenas for NPC battles", "click Camera & Zoom...", "tick 2",
                "click Battle camera distance", "tick 2", "quit");
        start(true);
        has(run("/ccc preferences", "screen"), "Use arenas for NPC battles: OFF");
        has(run("click Camera & Zoom...", "tick 2", "screen"), "Battle camera distance: 1.1×");
        // The restarted server also restored Dev's arena choice for NPC battles.
        has(store("effectivePreferences"), "arenaNpc=false");
    }
}
