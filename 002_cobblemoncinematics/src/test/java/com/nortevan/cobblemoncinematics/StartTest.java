package com.nortevan.cobblemoncinematics;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import host.Launcher;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.MixinEnvironment;

/** A start on one loader, as the launcher does it (one loader per JVM: the pom forks one per test class), checked for the registrations of C01/C02. */
abstract class StartTest {
    @TempDir
    Path dir;

    UnaryOperator<String> game;

    /** Runs console lines on this class's loader (started on first use); gives back each line and what it printed. */
    String run(String... lines) throws Exception {
        if (game == null) {
            game = Launcher.start(dir, loader());
        }
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append("> ").append(line).append('\n').append(game.apply(line));
        }
        return out.toString();
    }

    String loader() {
        return "fabric";
    }

    /** A job or rule whose code is the same on both loaders runs on the Fabric start only. */
    void sameOnBothLoaders() {
        assumeTrue(loader().equals("fabric"));
    }

    void start(String loader) throws Exception {
        UnaryOperator<String> game = Launcher.start(dir, loader);
        has(game.apply("/ccc battles"), "[chat] No active arena battles.");
        // S2COpenConfigScreenPayload crosses to the client through its codec and its handler opens the screen
        has(game.apply("/ccc preferences") + game.apply("screen"), "screen: CinematicCombatConfigScreen");
        assertTrue(Files.exists(dir.resolve("config/cobblemoncinematiccombat-server-preferences.json")));
        assertTrue(Files.exists(dir.resolve("config/cobblemoncinematiccombat-client-preferences.json")));
        ClassLoader classes = game.getClass().getClassLoader();
        Object registries = Class.forName("net.minecraft.core.registries.BuiltInRegistries", true, classes);
        has(String.valueOf(call(((Class<?>) registries).getField("SOUND_EVENT").get(null), "keySet")),
                "cobblemoncinematiccombat:intro", "cobblemoncinematiccombat:music");
        has(String.valueOf(call(((Class<?>) registries).getField("PARTICLE_TYPE").get(null), "keySet")),
                "cobblemoncinematiccombat:sand_grain_1", "cobblemoncinematiccombat:hail_ice");
        Object server = call(Class.forName("com.nortevan.cobblemoncinematics.platform.CobblemonCinematicServices", true, classes)
                .getMethod("platform").invoke(null), "currentServer");
        List<String> commands = new ArrayList<>();
        for (Object node : (Iterable<?>) call(call(call(call(server, "getCommands"), "getDispatcher"), "getRoot"), "getChildren")) {
            commands.add((String) call(node, "getName"));
        }
        assertTrue(commands.containsAll(List.of("gym", "screen", "weatherfx", "camera", "ccc")), commands::toString);
        // the keys the loader registered (KeyBindingHelper, RegisterKeyMappingsEvent) join the options' list
        Class<?> minecraft = Class.forName("net.minecraft.client.Minecraft", true, classes);
        Object options = minecraft.getField("options").get(minecraft.getMethod("getInstance").invoke(null));
        has(Arrays.toString((Object[]) options.getClass().getField("keyMappings").get(options)),
                "key.cobblemoncinematics.open_config_menu", "key.cobblemoncinematics.set_corner_1");
        // every mixin of the loader's configs applies to its target (the rest are force-loaded here)
        MixinEnvironment.getCurrentEnvironment().audit();
    }

    static Object call(Object target, String method) throws ReflectiveOperationException {
        var m = target.getClass().getMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }

    static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), () -> "missing " + part + " in\n" + out);
        }
    }
}
