/*
 * Shared entry point for the platform loaders. init configures the platform services, loads the
 * preference files and registers event hooks, and registerCommands adds the mod's command trees to
 * a Brigadier dispatcher.
 */
package com.nortevan.cobblemoncinematics;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;
import com.nortevan.cobblemoncinematics.camera.CameraServerEvents;
import com.nortevan.cobblemoncinematics.command.CameraCommands;
import com.nortevan.cobblemoncinematics.command.CinematicCombatCommands;
import com.nortevan.cobblemoncinematics.command.GymCommands;
import com.nortevan.cobblemoncinematics.command.ScreenCommands;
import com.nortevan.cobblemoncinematics.command.WeatherCommands;
import com.nortevan.cobblemoncinematics.gym.GymBattleTeleportHooks;
import com.nortevan.cobblemoncinematics.platform.CobblemonCinematicPlatform;
import com.nortevan.cobblemoncinematics.platform.CobblemonCinematicServices;
import com.nortevan.cobblemoncinematics.structureedit.StructureIO;

import net.minecraft.commands.CommandSourceStack;

import org.slf4j.Logger;

public final class CobblemonCinematicCombat {
    public static final String MODID = "cobblemoncinematiccombat";
    public static final Logger LOGGER = LogUtils.getLogger();

    private static boolean initialized;
    private static boolean clientConfigLoaded;

    private CobblemonCinematicCombat() {
    }

    /**
     * Safe to call more than once. The platform setup and the server preference reload run on
     * every call. The client file loads at most once and only in a client environment, and event
     * hooks are registered only on the first call.
     */
    public static synchronized void init(CobblemonCinematicPlatform platform, boolean clientEnvironment) {
        // Must run first, because both config classes resolve their file path through
        // CobblemonCinematicServices.platform().
        CobblemonCinematicServices.configure(platform, clientEnvironment);
        ServerPreferencesConfig.load();
        if (clientEnvironment && !clientConfigLoaded) {
            ClientPreferencesConfig.load();
            clientConfigLoaded = true;
        }

        if (initialized) {
            return;
        }
        initialized = true;

        CameraServerEvents.registerEvents();
        GymBattleTeleportHooks.registerEvents();
        try {
            // A failure to prepare structure-editor storage is logged and does not stop the rest
            // of setup.
            StructureIO.ensureRoot();
        } catch (Exception e) {
            LOGGER.warn("Failed to initialize structure editor storage: {}", e.toString());
        }
        LOGGER.info("Cinematic Combat common setup complete");
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        GymCommands.register(dispatcher);
        ScreenCommands.register(dispatcher);
        // Depends on the client-environment flag set by init, so weather commands are registered
        // only when init ran with clientEnvironment true.
        if (CobblemonCinematicServices.isClientEnvironment()) {
            WeatherCommands.register(dispatcher);
        }
        CameraCommands.register(dispatcher);
        CinematicCombatCommands.register(dispatcher);
    }
}
