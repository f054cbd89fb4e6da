/*
 * Drives a started game through console lines with run and checks what they print with has,
 * covering gym plot closing and info, the disabled start/create commands, the structure editor
 * with its keys, saving and placing arenas, debug cameras, loading-screen previews and the weather
 * preview. The helpers invoke, type, server and player reach the running game's own classes by
 * reflection through the class loader that loaded the game function. The rule tests at the end
 * build plain StructureEditorSession objects directly, then mix in reflective calls on Dev's live
 * server session. Tests that call sameOnBothLoaders are skipped in the NeoForge subclass, so they
 * run once.
 */
package com.nortevan.cobblemoncinematics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortevan.cobblemoncinematics.client.ClientEditorState;
import com.nortevan.cobblemoncinematics.gym.GymEngine;
import com.nortevan.cobblemoncinematics.network.payload.editor.S2CEditorStatePayload;
import com.nortevan.cobblemoncinematics.structureedit.EditorArenaMode;
import com.nortevan.cobblemoncinematics.structureedit.EditorPoint;
import com.nortevan.cobblemoncinematics.structureedit.GymStructureConfig;
import com.nortevan.cobblemoncinematics.structureedit.StructureEditorSession;
import com.nortevan.cobblemoncinematics.structureedit.StructureIO;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import org.junit.jupiter.api.Test;

/** C03-C12 on the Fabric start (CommandJobsNeoForgeTest: those whose glue differs on NeoForge), driven through console lines; then the rules the editor, the export and the plots rest on. */
class CommandJobsTest extends StartTest {
    /** A stone floor with a one-block pit at 0 99 0, corner 1 marked in the pit and corner 2 at 10 100 10 (F7, F8). */
    static final String[] SELECTION = {"fill -3 99 -3 12 99 12 minecraft:stone", "fill 0 99 0 0 99 0 minecraft:air",
        "fill 0 98 0 0 98 0 minecraft:stone", "tp 0 100 0", "/gym structure new", "press F7", "tick 2", "tp 10 100 10", "press F8", "tick 6"};
    /** Where Dev stands for F9 on each point, in the order the editor asks for them (Doubles). */
    static final String[] POINTS = {"5 100 1", "5 100 9", "3 100 3", "7 100 3", "3 100 7", "7 100 7", "1 100 5"};

    /** A public method of the game's own classes (static when target is a Class), found by name and argument count. */
    static Object invoke(Object target, String name, Object... args) throws ReflectiveOperationException {
        // A Class target means a static call, so its own public methods are searched; otherwise
        // the runtime class is searched. getMethods includes inherited public methods, and the
        // first match by name and argument count is used.
        for (Method method : (target instanceof Class<?> type ? type : target.getClass()).getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // Needed when the method is public but its declaring class is not, which would
                // otherwise make invoke fail.
                method.setAccessible(true);
                // A null receiver is passed for static calls, and args go through unchanged, so
                // their runtime types must fit the parameters.
                return method.invoke(target instanceof Class ? null : target, args);
            }
        }
        // Reached only when no public method has this name with args.length parameters.
        throw new NoSuchMethodException(name);
    }

    Class<?> type(String name) throws ClassNotFoundException {
        // Loading and initializing through the game's loader makes the Class returned here the one
        // the running game uses.
        return Class.forName(name, true, game.getClass().getClassLoader());
    }

    Object server() throws ReflectiveOperationException {
        // platform() is static on CobblemonCinematicServices; currentServer is then called on the
        // object it returns.
        return invoke(invoke(type("com.nortevan.cobblemoncinematics.platform.CobblemonCinematicServices"), "platform"), "currentServer");
    }

    Object player(String name) throws ReflectiveOperationException {
        // Walks the server's player list and matches the profile name exactly with equals, so case
        // matters.
        for (Object player : (Iterable<?>) invoke(invoke(server(), "getPlayerList"), "getPlayers")) {
            if (invoke(invoke(player, "getGameProfile"), "getName").equals(name)) {
                return player;
            }
        }
        // No online player has this name.
        throw new IllegalArgumentException(name);
    }

    @Test
    void c03GymClose() throws Exception {
        // Dev, from 3 100 3, challenges Ash: the arena battle is staged in plot 0, owned by Ash (who accepted)
        run(ArenaBattleJobsTest.PARTIES);
        // The 460 ticks give the accepted challenge time to be staged in plot 0 with Ash as owner.
        run("op Ash", "tp 3 100 3", "challenge Ash", "tick 460");
        // Dev sees the arena's stone at 7 100 7 but cannot close plot 0; plot 1 has no gym, and
        // the bare close is refused because Dev is not the owner.
        has(run("/gym tp 0", "block 7 100 7", "/gym close 1", "/gym close"), "block at 7 100 7: minecraft:stone",
                "No active gym at plot 1.", "Only the gym owner can close this plot right now.");
        // One tick lets the closing state reach Ash's client before it is read below.
        has(run("as Ash /gym close 0", "tick"), "[to Ash] chat: Gym closing (plot 0)...");
        // Read by reflection because ClientGymCloseState has to be the class in the game's loader.
        assertEquals(true, invoke(type("com.nortevan.cobblemoncinematics.client.ClientGymCloseState"), "isActive"));
        // A second close while the first is still running is refused with this message.
        has(run("as Ash /gym close 0"), "[to Ash] chat: Gym is already closing.");
        // A force close ends the gym at once, so info shows it inactive and empty, and Dev is back
        // at 3 100 3, where he challenged from.
        has(run("/gym close 0 force", "/gym info 0", "view"), "Gym force-closed (plot 0).", "Plot 0 | Active: false", "Players inside (0)",
                "Dev in minecraft:overworld at 3.0 100.0 3.0");
        // The arena blocks are cleared to air once the close has gone through.
        has(run("/gym tp 0", "block 7 100 7"), "block at 7 100 7: minecraft:air");
    }

    @Test
    void c04GymTpAndInfo() throws Exception {
        sameOnBothLoaders();
        // A plain tp puts Dev inside plot 2, so he is listed as its one player, while the bare
        // info reports that no gym is active.
        has(run("/gym tp 2", "/gym info 2", "/gym info"), "Teleported to plot 2 @ BlockPos{x=0, y=100, z=1280}",
                "Plot 2 | Active: false", "Owner: (none)", "Gym: (unknown)", "Closing: no", "Players inside (1): [Dev]", "Active gyms: 0");
        // The view shows Dev in the cinematic void dimension, centred on the block, two blocks
        // above the plot's y of 100.
        has(run("view"), "Dev in cobblemoncinematiccombat:cinematic_void at 0.5 102.0 1280.5");
    }

    @Test
    void c05GymStartAndCreateDisabled() throws Exception {
        sameOnBothLoaders();
        String out = run("/gym start arena", "/gym create arena 2 3");
        // With limit -1 split keeps trailing empty pieces, so pieces minus one counts occurrences
        // even when the message ends the output; 2 means one refusal per command.
        assertEquals(2, out.split("Manual /gym start and /gym create are disabled in this build while arena staging is finalized.", -1).length - 1, out);
    }

    @Test
    void c06EditorSession() throws Exception {
        // Both corners from SELECTION are set; HUD size 11x11x2 spans x 0..10, y 99..100 and z
        // 0..10, and 120 is the 121 floor blocks minus the pit.
        String out = run(SELECTION) + run("entities", "particles", "hud");
        // Each corner label floats one block above its corner: 0 99 0 gives 0 100 0, and 10 100 10
        // gives 10 101 10.
        has(out, "[action bar] Editor started. Set corners and points, then /gym structure save <name>.",
                "text_display at 0 100 0 \"Corner 1\"", "text_display at 10 101 10 \"Corner 2\"", "particles: {VanillaParticle=",
                "\"Cinematic Combat Editor\"", "\"(0, 99, 0)\"", "\"(10, 100, 10)\"", "\"11x11x2\"", "\"120\"", "\"Mark point for Team A Trainer.\"");
        // The 41 ticks after stop give the labels, particles and HUD time to go away before all
        // three are checked as empty.
        out = run("/gym structure stop", "tick 41", "entities", "particles", "hud");
        assertFalse(out.contains("text_display") || out.contains("Cinematic Combat Editor"), out);
        has(out, "particles: {}");
    }

    @Test
    void c07EditorKeys() throws Exception {
        // With only corner 1 marked, the HUD asks for the second corner.
        has(run("/gym structure new", "press F7", "tick 2", "hud"), "\"Set Corner 2.\"");
        // Restarts the editor with both corners set.
        run(SELECTION);
        // After one F10 press, F9 is refused with the prompt shown instead of marking a point.
        has(run("tp 5 100 1", "press F10", "press F9", "tick 2"), "[action bar] Lost all points. Cycle back to continue.");
        // Six more F10 presses make seven, the length of the Doubles point order, so focus returns
        // to Team A Trainer; F9 sends c2s_set_point and the prompt moves on to Team B Trainer.
        has(run("press F10", "press F10", "press F10", "press F10", "press F10", "press F10", "press F9", "tick 2", "hud"),
                "[from Dev] payload cobblemoncinematiccombat:c2s_set_point", "\"(5, 100, 1)\"", "\"Mark point for Team B Trainer.\"");
        // 20 100 20 lies beyond corner 2 at 10 100 10.
        has(run("tp 20 100 20", "press F9", "tick 2"), "[action bar] Point must be inside the selection bounds.");
        // Swapping to Singles drops the marked point, so the prompt goes back to Team A Trainer;
        // the entities toggle shows ON.
        has(run("key key.cobblemoncinematics.toggle_entities", "key key.cobblemoncinematics.swap_mode", "tick 2", "hud"), "c2s_toggle_mode", "c2s_set_include_entities",
                "\"Singles\"", "\"Entities:\"", "\"ON\"", "\"Mark point for Team A Trainer.\"");
        // Singles asks for no second Pokémon point.
        assertFalse(run("hud").contains("Team A Pokemon 2"));
    }

    @Test
    void c08SaveArena() throws Exception {
        // An existing folder makes the name 'taken' count as an existing gym.
        Files.createDirectories(dir.resolve("gyms/taken"));
        has(run("/gym structure save early"), "[action bar] Editor is not active.");
        has(run("/gym structure new", "/gym structure save nocorners"), "[action bar] Save failed: Missing corner 1/2.");
        run(SELECTION);
        // Saves are refused in turn for the missing first required point, the dot in the name and
        // the name clash.
        has(run("/gym structure save nopoints", "/gym structure save bad.name", "/gym structure save taken"),
                "Save failed: Missing required point: TEAM_A_TRAINER_1", "Name can only contain letters, numbers, _ and -.",
                "Gym 'taken' already exists. Save with another name.");
        // Marks the seven Doubles points in POINTS order, each F9 followed by two ticks for the
        // payload to arrive.
        for (String at : POINTS) {
            run("tp " + at, "press F9", "tick 2");
        }
        has(run("key key.cobblemoncinematics.toggle_entities", "tick 2", "/gym structure save ring"), "[action bar] Saved structure: ring");
        // The structure file is gzip-compressed NBT, read here without a size limit.
        try (InputStream in = Files.newInputStream(dir.resolve("gyms/ring/ring.nbt"))) {
            // the 11 x 11 floor but its pit
            assertEquals(120, NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()).getList("blocks", Tag.TAG_COMPOUND).size());
        }
        GymStructureConfig config = GymStructureConfig.fromJson(Files.readString(dir.resolve("gyms/ring/ring_config.json")));
        // Points are stored relative to the min corner: 5 100 1 minus 0 99 0 is (5, 1, 1).
        assertEquals(new GymStructureConfig.RelPos(5, 1, 1), config.points().get("TEAM_A_TRAINER_1"));
        assertEquals(7, config.points().size());
        // Placing the saved structure brings back none of the editor's label entities.
        assertFalse(run("tp 50 100 50", "/gym structure place ring", "entities").contains("text_display"));
        // Corners at x 0 and x 400 give 401 blocks across, over the 320 limit, and the refused
        // save writes no folder.
        has(run("/gym structure new", "tp 0 100 0", "press F7", "tick 2", "tp 400 100 0", "press F8", "tick 2", "/gym structure save huge"),
                "Save failed: Structure too large: max 320x320 in X/Z.");
        assertFalse(Files.exists(dir.resolve("gyms/huge")));
    }

    @Test
    void c09PlaceArena() throws Exception {
        sameOnBothLoaders();
        // Copies the shipped arena into the gyms folder so place can find it by name.
        Path nbt = dir.resolve("gyms/arena/arena.nbt");
        Files.createDirectories(nbt.getParent());
        try (InputStream shipped = getClass().getResourceAsStream("/data/cobblemoncinematiccombat/structure/gyms/arena/arena.nbt")) {
            Files.copy(shipped, nbt);
        }
        // Placed at Dev's spot 50 100 50, the arena turns 57 100 57 from air to stone; an unknown
        // name reports not found.
        has(run("tp 50 100 50", "block 57 100 57", "/gym structure place arena", "block 57 100 57", "/gym structure place nothere"),
                "block at 57 100 57: minecraft:air", "[action bar] Placed gym arena", "block at 57 100 57: minecraft:stone",
                "Failed to place gym: Gym 'nothere' not found");
    }

    @Test
    void c10DebugCameras() throws Exception {
        // Only known camera types are accepted.
        has(run("/camera create sideways"), "Unknown camera type.");
        String out = run("/camera create rotational", "tick 2", "entities");
        has(out, "armor_stand");
        // Pulls the sequence id, hex digits and dashes, from the start message so the later
        // commands can address it.
        Matcher id = Pattern.compile("Started camera sequence ([0-9a-f-]+)\\.").matcher(out);
        assertTrue(id.find(), out);
        // Watching makes the armor stand the camera entity, sets fov 80 and hides the crosshair.
        out = run("/camera watch " + id.group(1), "tick 2", "view", "hud");
        has(out, "Attached to camera sequence " + id.group(1), "camera: minecraft:armor_stand at", "fov 80.0");
        assertFalse(out.contains("crosshair"), out);
        // Stop is sent twice; the second finds no sequence, and the view and HUD layers return to
        // Dev once the stand is removed.
        out = run("/camera stop " + id.group(1), "tick 2", "entities", "/camera stop " + id.group(1), "view", "hud");
        has(out, "Stopped camera sequence", "No active camera sequence exists for " + id.group(1), "camera: Dev at", "layers: crosshair hotbar");
        assertFalse(out.contains("armor_stand"), out);
    }

    @Test
    void c11LoadingScreenPreview() throws Exception {
        // The tick counts wait out each preview stage before its screen or finish event is
        // checked.
        has(run("/screen view part 1", "tick 62", "screen"), "screen: GymLoadingScreen", "loading_part1_finished");
        has(run("/screen view part 2", "tick 90", "screen"), "\"Waiting for the audience to find their seats...\"", "loading_screen_part2_ready");
        has(run("/screen view part 3 5", "tick 70", "screen"), "\"Arena\"", "\"Tournament Battle\"");
        // 130 more ticks let the part 3 preview end and close the screen.
        has(run("tick 130", "screen"), "loading_screen_part2_finished", "no screen open");
        // The flow preview shows the VS screen with Dev's name.
        has(run("/screen view flow 2", "tick 100", "screen"), "\"VS\"", "\"Dev\"");
        has(run("tick 150", "screen"), "loading_screen_part2_ready", "\"Trainer vs. Trainer Battle\"");
    }

    @Test
    void c12WeatherPreview() throws Exception {
        // Twenty ticks are enough for sand grain particles to appear.
        has(run("/weatherfx sandstorm", "tick 20", "particles"), "[chat] Weather FX: sandstorm", "SandGrainParticle=");
    }

    // ---- rules the jobs rest on ----

    static StructureEditorSession session(EditorArenaMode mode, BlockPos corner1, BlockPos corner2) {
        // Builds a plain session with no game or player behind it.
        StructureEditorSession session = new StructureEditorSession();
        session.arenaMode(mode);
        session.corner1(corner1);
        session.corner2(corner2);
        return session;
    }

    @Test
    void editorPointAndCornerRules() throws Exception {
        sameOnBothLoaders();
        // Corners may come in any order; minCorner and maxCorner take the per-axis min and max, so
        // (10,5,-2) and (0,9,4) give (0,5,-2) and (10,9,4).
        StructureEditorSession session = session(EditorArenaMode.DOUBLES, new BlockPos(10, 5, -2), new BlockPos(0, 9, 4));
        assertEquals(new BlockPos(0, 5, -2), session.minCorner().orElseThrow());
        assertEquals(new BlockPos(10, 9, 4), session.maxCorner().orElseThrow());
        // Bounds are inclusive; x 11 and y 4 each fall one block outside.
        assertTrue(session.insideSelection(new BlockPos(0, 5, -2)) && session.insideSelection(new BlockPos(10, 9, 4)));
        assertFalse(session.insideSelection(new BlockPos(11, 5, 0)) || session.insideSelection(new BlockPos(5, 4, 0)));
        assertEquals(7, session.requiredPointOrder().size());
        session.arenaMode(EditorArenaMode.SINGLES);
        assertEquals(List.of(EditorPoint.TEAM_A_TRAINER_1, EditorPoint.TEAM_B_TRAINER_1, EditorPoint.TEAM_A_POKEMON_1,
                EditorPoint.TEAM_B_POKEMON_1, EditorPoint.SPECTATORS), session.requiredPointOrder());
        // Marks every Singles point so the client sees a complete session.
        session.requiredPointOrder().forEach(point -> session.points().put(point, new BlockPos(1, 5, 0)));
        // the client's focus: a missing corner first; when all points are set, one cycle arms re-marking the focused point
        ClientEditorState.apply(new S2CEditorStatePayload(true, "", null, null, false, EditorArenaMode.SINGLES, Map.of()));
        // With no corners, focus starts on corner 1.
        assertEquals(ClientEditorState.TargetKind.CORNER1, ClientEditorState.focusedTarget().kind);
        ClientEditorState.apply(new S2CEditorStatePayload(true, "", new BlockPos(0, 5, -2), new BlockPos(10, 9, 4), false,
                EditorArenaMode.SINGLES, session.points()));
        assertFalse(ClientEditorState.canEditWhenComplete());
        assertEquals("All points set. Cycle to edit.", ClientEditorState.hotbarPrompt());
        // One cycle on a complete session allows editing and moves focus to Team B Trainer.
        ClientEditorState.cycleFocus();
        assertTrue(ClientEditorState.canEditWhenComplete());
        assertEquals("All points set. Editing: Team B Trainer.", ClientEditorState.hotbarPrompt());
        // the server's rules: none for a second Pokémon in Singles, pruned by a corner move, cleared by a mode swap
        run(SELECTION);
        Class<?> manager = type("com.nortevan.cobblemoncinematics.structureedit.StructureEditorManager");
        Constructor<?> pos = type("net.minecraft.core.BlockPos").getConstructor(int.class, int.class, int.class);
        Object dev = player("Dev");
        // The session's own map, so the asserts below see every change the manager makes.
        Map<?, ?> points = (Map<?, ?>) invoke(invoke(manager, "getSession", dev), "points");
        invoke(manager, "setPoint", dev, point("SPECTATORS"), pos.newInstance(1, 100, 5));
        invoke(manager, "setPoint", dev, point("TEAM_A_TRAINER_1"), pos.newInstance(9, 99, 9));
        assertEquals(2, points.size());
        // Moving corner 2 to 5 100 5 shrinks the box to x and z 0..5, which prunes the point at 9
        // 99 9.
        invoke(manager, "setCorner", dev, 2, pos.newInstance(5, 100, 5));
        assertEquals("{SPECTATORS=BlockPos{x=1, y=100, z=5}}", points.toString());
        // The mode swap clears all points, and the Team A Pokemon 2 point that follows is not
        // kept, so the map stays empty.
        invoke(manager, "toggleMode", dev);
        invoke(manager, "setPoint", dev, point("TEAM_A_POKEMON_2"), pos.newInstance(1, 100, 1));
        assertTrue(points.isEmpty());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    Object point(String name) throws ClassNotFoundException {
        // Takes the constant from the game loader's EditorPoint so it fits the manager's
        // parameters; the raw type lets Enum.valueOf take a Class<?>.
        return Enum.valueOf((Class) type("com.nortevan.cobblemoncinematics.structureedit.EditorPoint"), name);
    }

    @Test
    void structureExportChecks() throws IOException {
        sameOnBothLoaders();
        // Min corner (10,60,20) and max (20,64,30) give the 11x5x11 size checked below.
        StructureEditorSession session = session(EditorArenaMode.SINGLES, new BlockPos(20, 64, 20), new BlockPos(10, 60, 30));
        for (EditorPoint point : session.requiredPointOrder()) {
            // Each point gets its own z; SPECTATORS comes out at RelPos(2,1,8): 12-10, 61-60 and
            // 22+6-20, its ordinal being 6.
            session.points().put(point, new BlockPos(12, 61, 22 + point.ordinal()));
        }
        GymStructureConfig config = StructureIO.exportConfig(null, session);
        // The points are taken from the result itself, so this checks size, the entities flag and
        // the mode.
        assertEquals(new GymStructureConfig(11, 5, 11, false, config.points(), EditorArenaMode.SINGLES), config);
        assertEquals(new GymStructureConfig.RelPos(2, 1, 8), config.points().get("SPECTATORS"));
        // The config survives a JSON round trip unchanged.
        assertEquals(config, GymStructureConfig.fromJson(config.toJson()));
        session.points().put(EditorPoint.TEAM_B_TRAINER_1, new BlockPos(21, 61, 22));
        // x 21 is past the max corner's 20, so the export fails with this message.
        assertEquals("Point TEAM_B_TRAINER_1 is outside selection bounds.", assertThrows(IOException.class, () -> StructureIO.exportConfig(null, session)).getMessage());
        // A name holding a path part is refused with an IOException.
        assertThrows(IOException.class, () -> StructureIO.sanitizeGymName("../arena"));
    }

    @Test
    void plotIndexArithmetic() {
        sameOnBothLoaders();
        // z -5 still belongs to plot 0.
        assertEquals(0, GymEngine.getPlotIndexAt(new BlockPos(0, 100, -5)));
    }
}
