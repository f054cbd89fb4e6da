/*
 * Decides which gym a battle uses. It reloads custom gyms from disk, then takes the player's
 * stored preference when selection is allowed and that gym exists. Otherwise it falls back to the
 * configured server default, and if that is unavailable, to the built-in "arena". For PvP, one of
 * the two players is picked at random and that player's choice is resolved.
 */
package com.nortevan.cobblemoncinematics.gym;

import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;
import com.nortevan.cobblemoncinematics.ServerPreferencesConfig;
import com.nortevan.cobblemoncinematics.gymio.GymRegistry;
import com.nortevan.cobblemoncinematics.preferences.ServerPreferenceStore;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class GymSelectionPolicy {
    private GymSelectionPolicy() {}

    public static void refreshGyms() {
        try {
            GymRegistry.reloadFromDisk();
        } catch (Exception e) {
            // A failed reload is only logged, so resolution carries on with whatever the registry
            // holds.
            CobblemonCinematicCombat.LOGGER.warn("Failed to refresh custom gyms: {}", e.toString());
        }
    }

    public static boolean playerSelectionAllowed(MinecraftServer server) {
        // Singleplayer always allows selection, a dedicated server defers to the config, and a
        // null server allows none.
        return server != null && (server.isSingleplayer() || ServerPreferencesConfig.allowPlayerGymSelection());
    }

    public static String serverDefaultGym() {
        String configured = ServerPreferencesConfig.defaultGym();
        // Example: a configured default that is blank or not registered yields "arena".
        return isAvailable(configured) ? configured : "arena";
    }

    public static String resolveForPlayer(ServerPlayer player) {
        refreshGyms();
        String fallback = serverDefaultGym();
        if (player == null || !playerSelectionAllowed(player.server)) {
            return fallback;
        }

        String selected = ServerPreferenceStore.preferredGym(player.getUUID());
        return isAvailable(selected) ? selected : fallback;
    }

    public static String resolveForPvp(ServerPlayer firstPlayer, ServerPlayer secondPlayer) {
        ServerPlayer selectedPlayer = ThreadLocalRandom.current().nextBoolean() ? firstPlayer : secondPlayer;
        if (selectedPlayer == null) {
            // If the coin flip picks a null player the other one is used; with both null,
            // resolveForPlayer returns the server default.
            selectedPlayer = firstPlayer != null ? firstPlayer : secondPlayer;
        }
        return resolveForPlayer(selectedPlayer);
    }

    public static boolean isAvailable(String gymName) {
        if (gymName == null || gymName.isBlank()) {
            return false;
        }
        // "arena" counts as available without being in the registry.
        return "arena".equals(gymName) || GymRegistry.contains(gymName);
    }
}
