package com.nortevan.cobblemoncinematics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** C16-C21 on the Fabric start: a Cobblemon battle staged in an arena, its camera, send-outs, weather and the arena closing; then the rules they rest on. */
class ArenaBattleJobsTest extends StartTest {
    /** Dev and Ash (a player with no client here) with a Pokémon each. */
    static final String[] PARTIES = {"join Ash", "party Pikachu", "as Ash party Eevee"};
    private static final Pattern CAMERA = Pattern.compile("camera: (\\S+) at (\\S+) (\\S+) (\\S+) yaw (\\S+) pitch (\\S+) \\(its own (\\S+) (\\S+)\\)");

    /** Dev challenges Ash; the arena stages the battle: teleports after 110 ticks, the area load 100 later, then 240 ticks of intro camera. */
    String arenaBattle() throws Exception {
        run(PARTIES);
        return run("challenge Ash", "tick 460");
    }

    /** A static member of a mod (or host) class, called by name with these arguments. */
    Object statics(String type, String method, Object... args) throws Exception {
        for (Method m : Class.forName(type, true, game.getClass().getClassLoader()).getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(type + "." + method);
    }

    /** A public member of the object, called by name with these arguments. */
    static Object invoke(Object target, String method, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(target.getClass() + "." + method);
    }

    /** A new object of a game class (Vec3...), made by its public constructor with these arguments. */
    Object make(String type, Object... args) throws Exception {
        for (var c : Class.forName(type, true, game.getClass().getClassLoader()).getConstructors()) {
            if (c.getParameterCount() == args.length) {
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(type);
    }

    Object vec(double x, double y, double z) throws Exception {
        return make("net.minecraft.world.phys.Vec3", x, y, z);
    }

    /** The battle camera sequence of the one running battle. */
    Object sequence() throws Exception {
        return ((List<?>) Class.forName("com.nortevan.cobblemoncinematics.camera.CameraEngine", true, game.getClass().getClassLoader())
                .getField("activeSequences").get(null)).getFirst();
    }

    /** A Showdown output chunk arrives in the battle's log; the server ticks once. */
    void showdown(String chunk) throws Exception {
        invoke(invoke(field(sequence(), "battle"), "getShowdownMessages"), "add", chunk);
        run("tick 1");
    }

    static Object field(Object target, String name) throws Exception {
        return target.getClass().getField(name).get(target);
    }

    /** The client's battle weather effects (ClientWeatherManager): type and intensity each. */
    List<String> weather() throws Exception {
        List<String> effects = new ArrayList<>();
        for (Object effect : (Iterable<?>) statics("com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager", "getVisibleEffectsSnapshot")) {
            effects.add(call(effect, "getType") + " " + call(effect, "getCurrentIntensity"));
        }
        return effects;
    }

    /** The last camera line of a `view`: entity, x, y, z, rendered yaw and pitch, the entity's own yaw and pitch. */
    static String[] camera(String view) {
        Matcher m = CAMERA.matcher(view);
        String[] last = null;
        while (m.find()) {
            last = new String[]{m.group(1), m.group(2), m.group(3), m.group(4), m.group(5), m.group(6), m.group(7), m.group(8)};
        }
        assertTrue(last != null, view);
        return last;
    }

    @Test
    void c16PvpArena() throws Exception {
        run(PARTIES);
        // the accepted challenge goes to the arena (ChallengeManagerMixin): loading screen part 1 for both
        has(run("challenge Ash", "screen"), "[to Ash] payload cobblemoncinematics:begin_loading_part1", "screen: GymLoadingScreen");
        // 110 ticks on, both stand at their trainer points in the void plot placed from the default arena; part 2 names them
        has(run("tick 112", "view", "block 7 100 13", "screen"),
                "Dev in cobblemoncinematiccombat:cinematic_void at 7.5 101.0 13.5; client level cobblemoncinematiccombat:cinematic_void",
                "block at 7 100 13: minecraft:stone", "[to Ash] payload cobblemoncinematiccombat:open_loading_screen_part2", "text \"Ash\"", "text \"Dev\"");
        // 100 more: both clients load the area and answer; part 3, the announcer and the intro camera follow
        String out = run("tick 101", "view", "sounds");
        has(out, "[to Ash] payload cobblemoncinematiccombat:s2c_load_surround_area", "[from Dev] payload cobblemoncinematiccombat:c2s_finished_loading",
                "[to Ash] payload cobblemoncinematiccombat:begin_loading_screen_part3", "camera: minecraft:armor_stand", "sound cobblemoncinematiccombat:intro");
        // the intro's top-down shot turns: the rendered yaw trails the stand's own (smoothed angles)
        String[] intro = camera(run("tick 20", "view"));
        assertTrue(Math.abs(Double.parseDouble(intro[4]) - Double.parseDouble(intro[6])) > 1.0, String.join(" ", intro));
        // the intro ends: the battle starts with the music; part 3 has given way to Cobblemon's battle screen
        has(run("tick 220", "screen", "sounds", "/ccc battles"), "screen: BattleGUI", "sound cobblemoncinematiccombat:music", "[Arena 1] Ash vs. Dev");
    }

    @Test
    void c17BattleCamera() throws Exception {
        // a wild battle starts (BATTLE_STARTED_POST): Dev watches the battle camera at FOV 80 with the HUD hidden
        has(run("party Pikachu", "wild Zubat", "tick 2", "view", "hud"), "camera: minecraft:armor_stand", "fov 80.0", "layers: \n");
        // Swords Dance: the |move| and |-boost| lines cut to a close static shot of Pikachu (sent out 2.5 blocks towards Zubat)
        String out = run("move 2", "tick 2", "view");
        has(out, "|Swords Dance|", "|-boost|p1a: ", "|turn|2");
        String[] close = camera(out);
        double dx = 3.0 - Double.parseDouble(close[1]);
        double dz = 0.5 - Double.parseDouble(close[3]);
        assertTrue(Math.hypot(dx, dz) < 7.0, out);
        assertEquals(Math.toDegrees(Math.atan2(-dx, dz)), Double.parseDouble(close[6]), 5.0, out);
        assertEquals(close[6], camera(run("tick 10", "view"))[6], "a static shot");
        // Tackles until Pikachu faints: the end line stops the sequence and Dev's own view comes back
        has(run("move 1", "move 1", "move 1", "tick 2", "view", "hud"), "|win|Dev", "camera: Dev", "fov 70.0", "layers: crosshair");
        // with only the split close front allowed, the two Pokémon share the screen
        Files.writeString(dir.resolve("config/cobblemoncinematiccombat-client-preferences.json"), "{\"allowedCameraAngles\": [\"static_split_close_front\"]}");
        game = null;
        run("party Pikachu", "wild Zubat", "tick 3");
        assertEquals(true, statics("com.nortevan.cobblemoncinematics.client.SplitScreenState", "isActive"));
        // both stands of a split shot go when the shot gives way to the next one, and when the battle ends
        assertEquals(2, armorStands(run("tick 200", "entities")));
        assertEquals(0, armorStands(run("forfeit", "tick 2", "entities")));
        // stands saved with the world are removed on the next start's first tick
        run("wild Zubat", "tick 3", "save");
        game = null;
        assertEquals(0, armorStands(run("tick 1", "entities")));
    }

    static long armorStands(String entities) {
        return entities.lines().filter(line -> line.startsWith("minecraft:armor_stand")).count();
    }

    /** The Pokémon entities in the void: x z yaw each, as the arena's send-out placed and turned them. */
    List<String> voidPokemon() throws Exception {
        Object server = call(statics("com.nortevan.cobblemoncinematics.platform.CobblemonCinematicServices", "platform"), "currentServer");
        List<String> found = new ArrayList<>();
        for (Object level : (Iterable<?>) call(server, "getAllLevels")) {
            for (Object entity : (Iterable<?>) call(level, "getAllEntities")) {
                if (entity.getClass().getSimpleName().equals("PokemonEntity")) {
                    found.add(call(entity, "getX") + " " + call(entity, "getZ") + " " + call(entity, "getYRot"));
                }
            }
        }
        return found;
    }

    @Test
    void c18SendOutPositions() throws Exception {
        sameOnBothLoaders();
        arenaBattle();
        // Ash (team A) sends Eevee to TEAM_A_POKEMON_1 (5,1,4), Dev Pikachu to TEAM_B_POKEMON_1 (5,1,10): each faces the other
        assertEquals(List.of("5.5 4.5 0.0", "5.5 10.5 180.0"), voidPokemon().stream().map(p -> p.replace("-180.0", "180.0")).toList());
    }

    @Test
    void c19BattleWeather() throws Exception {
        // a battle outside the arena (Dev's preferences), so it starts at once; Dev stands 12 blocks from Ash
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/cobblemoncinematiccombat-client-preferences.json"), "{\"arenaPlayer\": false}");
        run(PARTIES);
        has(run("tp 12.5 64 0.5", "challenge Ash", "move 3", "as Ash move 1"), "|-weather|RainDance\n", "|-weather|RainDance|[upkeep]", "|turn|2");
        // the weather waits for the turn's camera shots, then goes to both players; Dev's rain ramps in
        has(run("tick 100"), "[to Ash] payload cobblemoncinematiccombat:s2c_weather_change", "weatherTypeId=1");
        float rising = Float.parseFloat(weather().getFirst().split(" ")[1]);
        assertTrue(weather().getFirst().startsWith("RAIN ") && rising > 0.0F && rising < 1.0F, weather()::toString);
        run("tick 100");
        assertEquals(List.of("RAIN 1.0"), weather());
        // the battle ends: NONE goes out, the rain winds down and is gone
        has(run("forfeit", "tick 2"), "weatherTypeId=0");
        assertTrue(Float.parseFloat(weather().getFirst().split(" ")[1]) < 1.0F, weather()::toString);
        run("tick 100");
        assertEquals(List.of(), weather());
    }

    static int vertices(String view) {
        return Integer.parseInt(view.substring(view.lastIndexOf("vertices drawn ") + 15).trim());
    }

    @Test
    void c20WeatherEffects() throws Exception {
        run("fill -12 63 -12 12 63 12 minecraft:stone");
        // rain and harsh rain: their falling columns are drawn
        assertTrue(vertices(run("/weatherfx raindance", "tick 40", "view")) > 0);
        assertTrue(vertices(run("/weatherfx primordialsea", "tick 40", "view")) > 0);
        // snow: flakes and fog; a snow block placed in it is not heard, one outside is
        String snow = run("/weatherfx snow", "tick 700", "view", "sound minecraft:block.snow.place 2 64 2", "sounds",
                "sound minecraft:block.snow.place 40 64 2", "sounds");
        has(snow, "fog 34.6..137.2", "> sound minecraft:block.snow.place 40 64 2\n> sounds\nsound minecraft:block.snow.place");
        assertEquals(1, snow.lines().filter("sound minecraft:block.snow.place"::equals).count(), snow);
        // it settles on the floor: the piles still melt once the snow has gone
        run("/weatherfx none", "tick 90");
        assertTrue(weather().isEmpty() && vertices(run("view")) > 0, weather()::toString);
        // hail: ice; sun: drips and heat distortion, extreme sun the strong one
        has(run("/weatherfx hail", "tick 40", "particles"), "HailIceParticle");
        has(run("/weatherfx sunnyday", "tick 100", "particles", "view"), "SunDripParticle", "post effect cobblemoncinematiccombat:shaders/post/heat_distortion.json");
        has(run("/weatherfx desolateland", "tick 100", "view"), "post effect cobblemoncinematiccombat:shaders/post/heat_distortion_strong.json");
        // strong winds: gusts, and every 3 to 5 seconds the camera shakes
        has(run("/weatherfx deltastream", "tick 40", "particles"), "WindGustParticle");
        Object winds = statics("com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager", "getVisibleEffectsSnapshot");
        winds = invoke(((Iterable<?>) winds).iterator().next(), "getEffect");
        for (int i = 0; i < 80 && (float) invoke(winds, "getCameraShakeIntensity") < 1.0F; i++) {
            run("tick 1");
        }
        String[] view = camera(run("view"));
        assertTrue(!view[4].equals(view[6]) || !view[5].equals(view[7]), String.join(" ", view));
    }

    @Test
    void c21ArenaCloses() throws Exception {
        run("tp 20.5 64 -7.5");
        arenaBattle();
        // Dev forfeits: the closing countdown goes to both players in the plot; Dev's HUD shows the banner as it slides in
        has(run("forfeit", "tick 60"), "|win|Ash", "[to Ash] payload cobblemoncinematiccombat:s2c_gym_close_hud S2CGymCloseHudPayload[secondsLeft=10, active=true]");
        // the banner slides in over 1.6 s of Util.getMillis: its start is moved back instead of waited for
        run("hud");
        Field start = Class.forName(loader().equals("fabric") ? "com.nortevan.cobblemoncinematics.fabric.FabricGymCloseOverlay"
                : "com.nortevan.cobblemoncinematics.client.GymCloseOverlay", true, game.getClass().getClassLoader()).getDeclaredField("introStartMs");
        start.setAccessible(true);
        start.setLong(null, start.getLong(null) - 2000);
        has(run("hud"), "text \"Gym Closing\"");
        // 250 ticks after the end the plot is force-closed: both are back where they were, the arena is gone
        has(run("tick 200", "view", "/gym info 0", "as Ash /gym info 0"), "S2CGymCloseHudPayload[secondsLeft=0, active=false]",
                "Dev in minecraft:overworld at 20.5 64.0 -7.5", "Active: false");
    }

    @Test
    void cameraFramingAndScoring() throws Exception {
        sameOnBothLoaders();
        wildBattle();
        run("fill 3 64 4 3 66 4 minecraft:stone");
        Object level = invoke(field(sequence(), "battle"), "getPlayers");
        level = invoke(((List<?>) level).getFirst(), "level");
        List<Object> mons = new ArrayList<>();
        for (Object e : (Iterable<?>) invoke(level, "getAllEntities")) {
            if (e.getClass().getSimpleName().equals("PokemonEntity")) {
                mons.add(e);
            }
        }
        // the wild Zubat came first (8.5 64 0.5), then Dev's Pikachu was sent out (3 64 0.5)
        Object zubat = mons.getFirst();
        Object pikachu = mons.getLast();
        String framing = "com.nortevan.cobblemoncinematics.camera.CameraFraming";
        Object head = statics(framing, "resolveHeadLookTarget", pikachu);
        // a clear view scores full; the other Pokémon in front of the subject, or a wall, makes the view fail
        Object clear = statics(framing, "assessView", level, vec(3.0, 65.0, -4.0), head, pikachu, List.of(zubat));
        assertTrue((boolean) call(clear, "viable") && (double) call(clear, "score") > 0.9, clear::toString);
        Object blocked = statics(framing, "assessView", level, vec(12.0, 64.8, 0.5), head, pikachu, List.of(zubat));
        assertEquals(false, call(blocked, "viable"));
        assertTrue((double) call(blocked, "score") < 0.2, blocked::toString);
        assertEquals(false, call(statics(framing, "assessView", level, vec(3.0, 65.0, 6.0), head, pikachu, List.of()), "viable"));
        // the wide orbit covers both Pokémon (never under 5 blocks); top-down climbs above it
        Object scene = statics(framing, "resolveSceneProfile", mons, null);
        assertEquals(5.75, (double) invoke(call(scene, "orbitCenter"), "x"), 1e-6);
        assertEquals(Math.hypot(6.5, 1.0) / 2 + 0.35 + 1.5, (double) call(scene, "orbitRadius"), 1e-6);
        assertTrue((double) call(scene, "topDownHeight") >= (double) call(scene, "orbitHeight") + 1.5);
        assertEquals(5.0, (double) call(statics(framing, "resolveSceneProfile", List.of(pikachu), null), "orbitRadius"), 1e-6);
        // a close shot backs away from the scene centre and looks up at the head from below it
        Object close = statics(framing, "resolveCloseShot", pikachu, call(scene, "orbitCenter"), 3, 1);
        assertEquals(-1.0, (double) invoke(call(close, "forward"), "x"), 1e-6);
        double cameraY = (double) call(close, "cameraHeight");
        assertTrue(cameraY > 64.5 && cameraY < (double) invoke(head, "y"), close::toString);
    }

    /** Dev's Pikachu in a wild battle, as Showdown names it ("p1a: <uuid>"). */
    String wildBattle() throws Exception {
        run("party Pikachu", "wild Zubat", "tick 2");
        Object active = ((List<?>) invoke(invoke(field(sequence(), "battle"), "getSide1"), "getActivePokemon")).getFirst();
        return "p1a: " + invoke(invoke(active, "getBattlePokemon"), "getUuid");
    }

    int shotTicks() throws Exception {
        return (int) field(field(sequence(), "currentCamera"), "maxTicks");
    }

    String battleWeather() throws Exception {
        return String.valueOf(statics("com.nortevan.cobblemoncinematics.weather.BattleWeatherManager", "getCurrentWeather",
                invoke(field(sequence(), "battle"), "getBattleId")));
    }

    @Test
    void showdownMessageParsing() throws Exception {
        sameOnBothLoaders();
        String pikachu = wildBattle();
        // output that is neither an update nor the end is not read: the 200-tick shot goes on
        showdown("sideupdate\n|move|" + pikachu + "|Tackle|" + pikachu);
        assertEquals(200, shotTicks());
        // a move names its target by UUID: a 30-tick close shot; an unboost reads as a boost: 20 ticks
        showdown("update\n|\n|move|" + pikachu + "|Tackle|" + pikachu);
        assertEquals(30, shotTicks());
        showdown("update\n|-unboost|" + pikachu + "|def|1");
        assertEquals(20, shotTicks());
        // names without UUIDs give no close shot: the sequence picks its own next one
        showdown("update\n|move|p1a: Pikachu|Tackle|p2a: Zubat");
        assertEquals(200, shotTicks());
        // two chunks in one tick: the move in the first is read as well
        invoke(invoke(field(sequence(), "battle"), "getShowdownMessages"), "add", "update\n|move|" + pikachu + "|Tackle|" + pikachu);
        showdown("sideupdate\n|request|{}");
        assertEquals(30, shotTicks());
        // a weather upkeep line keeps the weather; a fresh one is applied once the turn ends; none clears it
        showdown("update\n|-weather|SunnyDay|[upkeep]\n|turn|2");
        run("tick 20");
        assertEquals("NONE", battleWeather());
        showdown("update\n|-weather|SunnyDay\n|turn|3");
        run("tick 12");
        assertEquals("SUN", battleWeather());
        showdown("update\n|-weather|none\n|turn|4");
        run("tick 12");
        assertEquals("NONE", battleWeather());
    }

    @Test
    void weatherDispatchTiming() throws Exception {
        sameOnBothLoaders();
        String pikachu = wildBattle();
        // seen mid-turn, the weather waits for the turn's end, then for the shots it queued (30 ticks) and 10 more
        showdown("update\n|move|" + pikachu + "|Rain Dance|" + pikachu + "\n|-weather|RainDance");
        run("tick 20");
        assertEquals("NONE", battleWeather());
        showdown("update\n|move|" + pikachu + "|Tackle|" + pikachu + "\n|turn|2");
        run("tick 37");
        assertEquals("NONE", battleWeather());
        run("tick 4");
        assertEquals("RAIN", battleWeather());
        // a later change supersedes one still waiting: sun (due in 10 ticks) never shows, the sandstorm (due in 40) does
        showdown("update\n|-weather|SunnyDay\n|turn|3");
        showdown("update\n|move|" + pikachu + "|Sandstorm|" + pikachu + "\n|-weather|Sandstorm\n|turn|4");
        run("tick 20");
        assertEquals("RAIN", battleWeather());
        run("tick 25");
        assertEquals("SANDSTORM", battleWeather());
        // a change undone in the next turn, before it went out, never shows
        showdown("update\n|-weather|RainDance\n|turn|5");
        showdown("update\n|-weather|Sandstorm\n|turn|6");
        run("tick 150");
        assertEquals("SANDSTORM", battleWeather());
    }

    @Test
    void plotClosing() throws Exception {
        sameOnBothLoaders();
        run("join Ash", "op Ash");
        arenaBattle();
        // Dev has stepped out of the plot when the battle ends: the countdown waits for it
        has(run("tp 7.5 101 700", "forfeit", "tick 100", "/gym info 0"), "Closing: no");
        // back in, it starts; closing it again is refused
        has(run("tp 7.5 101 13.5", "/gym info 0", "as Ash /gym close 0"), "Closing: yes (12s remaining)", "Gym is already closing.");
        // the banner holds 10 during its 50-tick intro, then counts each second down to the close
        Matcher m = Pattern.compile("\\[to Ash] payload \\S+ S2CGymCloseHudPayload\\[(secondsLeft=\\d+, active=\\w+)").matcher(run("tick 260"));
        List<String> seconds = new ArrayList<>();
        while (m.find()) {
            seconds.add(m.group(1));
        }
        List<String> expected = new ArrayList<>();
        for (int left = 9; left >= 0; left--) {
            expected.add("secondsLeft=" + left + ", active=true");
        }
        expected.add("secondsLeft=0, active=false");
        assertEquals(expected, seconds);
        has(run("/gym info 0"), "Active: false");
    }
}
