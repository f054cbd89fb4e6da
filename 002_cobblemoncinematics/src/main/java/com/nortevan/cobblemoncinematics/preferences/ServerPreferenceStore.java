/*
 * Keeps each player's cinematic preferences, gym choice and camera settings in concurrent maps
 * keyed by UUID, plus one global flag for whether the server policy applies. update and remove
 * write the maps. The allows* methods read them through effectivePreferences, which ANDs the
 * player's flags with the server snapshot when enforcement is on. A missing entry falls back to
 * defaults, and the list helpers apply the same checks to groups of players for camera, arena and
 * sound decisions.
 */
package com.nortevan.cobblemoncinematics.preferences;

import com.nortevan.cobblemoncinematics.ServerPreferencesConfig;
import com.nortevan.cobblemoncinematics.camera.BattleCameraAngle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;

public final class ServerPreferenceStore {
    private static final Map<UUID, CinematicPreferences> PLAYER_PREFERENCES =
            new ConcurrentHashMap<>();
    private static final Map<UUID, String> PLAYER_GYM_SELECTIONS =
            new ConcurrentHashMap<>();
    private static final Map<UUID, PlayerCameraSettings> PLAYER_CAMERA_SETTINGS =
            new ConcurrentHashMap<>();

    /**
     * Starts true. Login handling writes it and every effective-preferences lookup reads it; it is
     * volatile so reads on other threads see the latest write.
     */
    private static volatile boolean serverPolicyEnforced = true;

    private ServerPreferenceStore() {
    }

    /**
     * A null id or null preferences is ignored, leaving any earlier entry in place.
     */
    public static void update(UUID playerId, CinematicPreferences preferences) {
        if (playerId == null || preferences == null) {
            return;
        }
        PLAYER_PREFERENCES.put(playerId, preferences);
    }

    public static void update(
            UUID playerId,
            CinematicPreferences preferences,
            String selectedGym,
            Collection<String> allowedCameraAngles,
            double cameraZoomDistanceMultiplier
    ) {
        update(playerId, preferences);
        // A null id stops here, but null preferences only skip the first map, so the gym and
        // camera settings are still written.
        if (playerId == null) {
            return;
        }
        // A null or blank gym clears the stored choice. Trimmed names of up to 128 characters are
        // stored, and longer ones leave the previous value untouched.
        String normalized = selectedGym == null ? "" : selectedGym.trim();
        if (normalized.isEmpty()) {
            PLAYER_GYM_SELECTIONS.remove(playerId);
        } else if (normalized.length() <= 128) {
            PLAYER_GYM_SELECTIONS.put(playerId, normalized);
        }

        EnumSet<BattleCameraAngle> parsedAngles = EnumSet.noneOf(BattleCameraAngle.class);
        if (allowedCameraAngles != null) {
            for (String angleId : allowedCameraAngles) {
                // Unknown ids are skipped silently. An empty or fully unknown list therefore
                // stores an empty set, which denies every angle, whereas a player with no entry at
                // all gets every angle.
                BattleCameraAngle.fromId(angleId).ifPresent(parsedAngles::add);
            }
        }
        // The zoom multiplier is clamped to the config's minimum and maximum, so an out-of-range
        // value is pulled to the nearest bound.
        PLAYER_CAMERA_SETTINGS.put(
                playerId,
                new PlayerCameraSettings(
                        Set.copyOf(parsedAngles),
                        Mth.clamp(cameraZoomDistanceMultiplier, ServerPreferencesConfig.MIN_CAMERA_ZOOM_DISTANCE_MULTIPLIER, ServerPreferencesConfig.MAX_CAMERA_ZOOM_DISTANCE_MULTIPLIER)
                )
        );
    }

    public static void remove(UUID playerId) {
        if (playerId == null) {
            return;
        }
        PLAYER_PREFERENCES.remove(playerId);
        PLAYER_GYM_SELECTIONS.remove(playerId);
        PLAYER_CAMERA_SETTINGS.remove(playerId);
    }

    public static String preferredGym(UUID playerId) {
        if (playerId == null) {
            return "";
        }
        return PLAYER_GYM_SELECTIONS.getOrDefault(playerId, "");
    }

    public static boolean allowsCameraAngle(UUID playerId, BattleCameraAngle angle) {
        if (angle == null) {
            return false;
        }
        // A player with no stored entry gets the default settings, which allow every angle.
        PlayerCameraSettings settings = PLAYER_CAMERA_SETTINGS.getOrDefault(
                playerId,
                PlayerCameraSettings.DEFAULT
        );
        return settings.allowedAngles().contains(angle);
    }

    /**
     * Uses the same fallback, so a player without stored settings gets the config's default
     * multiplier.
     */
    public static double cameraZoomDistanceMultiplier(UUID playerId) {
        return PLAYER_CAMERA_SETTINGS.getOrDefault(
                playerId,
                PlayerCameraSettings.DEFAULT
        ).zoomDistanceMultiplier();
    }

    public static CinematicPreferences playerPreferences(UUID playerId) {
        // The null check comes first because the concurrent map rejects null keys.
        if (playerId == null) return CinematicPreferences.DEFAULT;
        return PLAYER_PREFERENCES.getOrDefault(playerId, CinematicPreferences.DEFAULT);
    }

    /** Player's own preferences AND-intersected with the server policy (if enforced). */
    public static CinematicPreferences effectivePreferences(UUID playerId) {
        // For example, with enforcement on and NPC camera off in the server config, a player who
        // allows NPC camera still gets false from allowsCamera(id, NPC). With enforcement off, the
        // player's own flags pass through unchanged.
        CinematicPreferences playerPrefs = playerPreferences(playerId);
        if (!serverPolicyEnforced) return playerPrefs;
        return ServerPreferencesConfig.snapshot().and(playerPrefs);
    }

    /** Toggles whether the server policy is applied on top of player preferences. */
    public static void setServerPolicyEnforced(boolean enforced) {
        serverPolicyEnforced = enforced;
    }

    public static boolean allowsCamera(UUID playerId, BattleKind kind) {
        return effectivePreferences(playerId).allowsCamera(kind);
    }

    public static boolean allowsArena(UUID playerId, BattleKind kind) {
        return effectivePreferences(playerId).allowsArena(kind);
    }

    public static boolean allowsAutoJoinSpectatorCamera(UUID playerId) {
        return effectivePreferences(playerId).allowsAutoJoinSpectatorCamera();
    }

    public static boolean allowsArenaBattleSpectators(UUID playerId) {
        return effectivePreferences(playerId).allowsArenaBattleSpectators();
    }

    public static boolean allowsSounds(UUID playerId) {
        return effectivePreferences(playerId).renderSounds();
    }

    /** Filters @p players to those who allow the camera cinematic for @p kind. */
    public static List<ServerPlayer> filterCameraWatchers(
            List<ServerPlayer> players,
            BattleKind kind
    ) {
        List<ServerPlayer> watching = new ArrayList<>();
        for (ServerPlayer player : players) {
            // Null entries are dropped, and the kept players stay in input order.
            if (player != null && allowsCamera(player.getUUID(), kind)) {
                watching.add(player);
            }
        }
        return watching;
    }

    /** @return true if EVERY player in @p players allows the arena cinematic for @p kind. */
    public static boolean allAllowArena(List<ServerPlayer> players, BattleKind kind) {
        // A null or empty list gives false rather than true. Null entries are skipped, so a list
        // holding only nulls gives true.
        if (players == null || players.isEmpty()) return false;
        for (ServerPlayer player : players) {
            if (player == null) continue;
            if (!allowsArena(player.getUUID(), kind)) return false;
        }
        return true;
    }

    /** Filters @p players to those who allow battle sounds. */
    public static List<ServerPlayer> filterSoundTargets(List<ServerPlayer> players) {
        List<ServerPlayer> targets = new ArrayList<>();
        if (players == null) return targets;
        for (ServerPlayer player : players) {
            if (player != null && allowsSounds(player.getUUID())) {
                targets.add(player);
            }
        }
        return targets;
    }

    /**
     * The angles a player allows plus a zoom multiplier; Set.copyOf makes the stored set
     * unmodifiable.
     */
    private record PlayerCameraSettings(
            Set<BattleCameraAngle> allowedAngles,
            double zoomDistanceMultiplier
    ) {
        /**
         * The default allows every BattleCameraAngle constant and uses the config's default zoom
         * multiplier.
         */
        private static final PlayerCameraSettings DEFAULT = new PlayerCameraSettings(
                Set.copyOf(EnumSet.allOf(BattleCameraAngle.class)),
                ServerPreferencesConfig.DEFAULT_CAMERA_ZOOM_DISTANCE_MULTIPLIER
        );
    }
}
