/*
 * Holds server-wide cinematic battle settings in static fields and persists them to a
 * pretty-printed JSON file in the game directory's config folder. load parses the file into Data,
 * apply normalizes and copies it into the fields, and save always rewrites the file afterwards.
 * The class also owns the shared limits for camera motion speed and zoom distance, plus the
 * standard gym name, and ClientPreferencesConfig reads the zoom limits too. Getters clamp or
 * normalize again on read, and the two synchronized update methods change state and then save.
 * snapshot packs the ten boolean toggles into a CinematicPreferences.
 */
package com.nortevan.cobblemoncinematics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nortevan.cobblemoncinematics.camera.BattleCameraAngle;
import com.nortevan.cobblemoncinematics.platform.CobblemonCinematicServices;
import com.nortevan.cobblemoncinematics.preferences.CinematicPreferences;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.Mth;

public final class ServerPreferencesConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The default of 0.65 lies inside the 0.1 to 2.0 range enforced by apply and the getter.
     */
    public static final double DEFAULT_CAMERA_MOTION_SPEED_MULTIPLIER = 0.65D;
    public static final double MIN_CAMERA_MOTION_SPEED_MULTIPLIER = 0.1D;
    public static final double MAX_CAMERA_MOTION_SPEED_MULTIPLIER = 2.0D;
    /**
     * Fallback gym used whenever the configured or requested name is null or blank.
     */
    public static final String STANDARD_GYM = "arena";
    /**
     * Zoom default and bounds, shared with the client preference class.
     */
    public static final double DEFAULT_CAMERA_ZOOM_DISTANCE_MULTIPLIER = 1.0D;
    public static final double MIN_CAMERA_ZOOM_DISTANCE_MULTIPLIER = 0.5D;
    public static final double MAX_CAMERA_ZOOM_DISTANCE_MULTIPLIER = 2.0D;

    private static boolean cameraWildPve = true;
    private static boolean cameraNpc = true;
    private static boolean cameraPlayer = true;
    private static boolean cameraAutoJoinSpectator = true;
    private static boolean arenaWildPve = false;
    private static boolean arenaNpc = true;
    private static boolean arenaPlayer = true;
    private static boolean arenaAllowSpectators = true;
    private static boolean renderWeather = true;
    private static boolean renderSounds = true;
    private static double cameraMotionSpeedMultiplier = DEFAULT_CAMERA_MOTION_SPEED_MULTIPLIER;
    private static String defaultGym = STANDARD_GYM;
    private static boolean allowPlayerGymSelection = true;
    /**
     * Defaults to every angle; an empty set makes isCameraAngleAllowed false for all angles.
     */
    private static EnumSet<BattleCameraAngle> allowedCameraAngles = EnumSet.allOf(BattleCameraAngle.class);
    private static double cameraZoomDistanceMultiplier = DEFAULT_CAMERA_ZOOM_DISTANCE_MULTIPLIER;

    private ServerPreferencesConfig() {
    }

    public static void load() {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path)) {
                    // Keys missing from the file keep the Data field initializers, which are the
                    // current static values, so an absent key leaves that setting unchanged; an
                    // empty file yields null and nothing is applied.
                    Data data = GSON.fromJson(reader, Data.class);
                    if (data != null) {
                        apply(data);
                    }
                }
            }
            // Always rewrites the file, creating it with defaults on a first run and replacing
            // legacy angle keys with the normalized allowedCameraAngles list.
            save();
        } catch (Exception e) {
            // Catching Exception also covers malformed JSON; then apply and save are skipped, and
            // the file and fields stay as they were.
            CobblemonCinematicCombat.LOGGER.warn("Failed to load server preferences: {}", e.toString());
        }
    }

    public static void save() {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(Data.fromCurrent(), writer);
            }
        } catch (IOException e) {
            CobblemonCinematicCombat.LOGGER.warn("Failed to save server preferences: {}", e.toString());
        }
    }

    public static double cameraMotionSpeedMultiplier() {
        // Example: a stored 5.0 is read as 2.0, and 0.05 as 0.1.
        return Mth.clamp(cameraMotionSpeedMultiplier, MIN_CAMERA_MOTION_SPEED_MULTIPLIER, MAX_CAMERA_MOTION_SPEED_MULTIPLIER);
    }

    public static String defaultGym() {
        // Normalizes again on read. Null or blank gives "arena"; otherwise the name is trimmed and
        // cut to 128 characters, so "  Gym " returns "Gym".
        return defaultGym == null || defaultGym.isBlank() ? STANDARD_GYM : defaultGym.trim().length() <= 128 ? defaultGym.trim() : defaultGym.trim().substring(0, 128);
    }

    public static boolean allowPlayerGymSelection() {
        return allowPlayerGymSelection;
    }

    /**
     * Synchronized on the class, like updateCameraSettings, so two update calls cannot interleave
     * their field writes and saves.
     */
    public static synchronized void updateGymSettings(String defaultGymName, boolean allowPlayerSelection) {
        // A null name is treated as empty and then replaced by STANDARD_GYM.
        String normalized = defaultGymName == null ? "" : defaultGymName.trim();
        if (normalized.isEmpty()) {
            normalized = STANDARD_GYM;
        }
        defaultGym = normalized.length() <= 128 ? normalized : normalized.substring(0, 128);
        allowPlayerGymSelection = allowPlayerSelection;
        save();
    }

    public static boolean isCameraAngleAllowed(BattleCameraAngle angle) {
        // A null angle is never allowed.
        return angle != null && allowedCameraAngles.contains(angle);
    }

    public static Set<BattleCameraAngle> allowedCameraAngles() {
        // Returns an unmodifiable copy, so callers cannot alter the stored set.
        return Set.copyOf(allowedCameraAngles);
    }

    public static double cameraZoomDistanceMultiplier() {
        return Mth.clamp(cameraZoomDistanceMultiplier, MIN_CAMERA_ZOOM_DISTANCE_MULTIPLIER, MAX_CAMERA_ZOOM_DISTANCE_MULTIPLIER);
    }

    public static synchronized void updateCameraSettings(Collection<BattleCameraAngle> allowedAngles, double zoomDistanceMultiplier) {
        // A fresh set replaces the old one; a null collection leaves it empty, disallowing every
        // angle.
        allowedCameraAngles = EnumSet.noneOf(BattleCameraAngle.class);
        if (allowedAngles != null) {
            allowedCameraAngles.addAll(allowedAngles);
        }
        // Example: a requested 0.2 is stored as 0.5.
        cameraZoomDistanceMultiplier = Mth.clamp(
                zoomDistanceMultiplier,
                MIN_CAMERA_ZOOM_DISTANCE_MULTIPLIER,
                MAX_CAMERA_ZOOM_DISTANCE_MULTIPLIER
        );
        save();
    }

    public static CinematicPreferences snapshot() {
        // Arguments are positional, so this order must match the CinematicPreferences constructor.
        return new CinematicPreferences(
                cameraWildPve, cameraNpc, cameraPlayer, cameraAutoJoinSpectator,
                arenaWildPve, arenaNpc, arenaPlayer, arenaAllowSpectators,
                renderWeather, renderSounds
        );
    }

    private static void apply(Data data) {
        cameraWildPve = data.cameraWildPve;
        cameraNpc = data.cameraNpc;
        cameraPlayer = data.cameraPlayer;
        cameraAutoJoinSpectator = data.cameraAutoJoinSpectator;
        arenaWildPve = data.arenaWildPve;
        arenaNpc = data.arenaNpc;
        arenaPlayer = data.arenaPlayer;
        arenaAllowSpectators = data.arenaAllowSpectators;
        renderWeather = data.renderWeather;
        renderSounds = data.renderSounds;
        // Example: a file value of 0.0 becomes 0.1.
        cameraMotionSpeedMultiplier = Mth.clamp(data.cameraMotionSpeedMultiplier, MIN_CAMERA_MOTION_SPEED_MULTIPLIER, MAX_CAMERA_MOTION_SPEED_MULTIPLIER);
        // Blank or null names fall back to "arena"; other names are trimmed before the
        // 128-character cap below.
        String configuredGym = data.defaultGym == null || data.defaultGym.isBlank() ? STANDARD_GYM : data.defaultGym.trim();
        defaultGym = configuredGym.length() <= 128 ? configuredGym : configuredGym.substring(0, 128);
        allowPlayerGymSelection = data.allowPlayerGymSelection;
        // When allowedCameraAngles is absent, the legacy mode/filter pair is converted. With no
        // angle keys at all, both are null, and every angle ends up allowed.
        allowedCameraAngles = data.allowedCameraAngles == null
                ? migrateLegacyCameraAngles(data.cameraAngleFilterMode, data.cameraAngleFilter)
                : normalizeCameraAngles(data.allowedCameraAngles);
        cameraZoomDistanceMultiplier = Mth.clamp(
                data.cameraZoomDistanceMultiplier,
                MIN_CAMERA_ZOOM_DISTANCE_MULTIPLIER,
                MAX_CAMERA_ZOOM_DISTANCE_MULTIPLIER
        );
    }

    private static EnumSet<BattleCameraAngle> normalizeCameraAngles(Collection<String> values) {
        EnumSet<BattleCameraAngle> normalized = EnumSet.noneOf(BattleCameraAngle.class);
        if (values == null) {
            return normalized;
        }
        for (String value : values) {
            // Unrecognized ids are dropped silently, and duplicates collapse into one entry.
            BattleCameraAngle.fromId(value).ifPresent(normalized::add);
        }
        return normalized;
    }

    private static EnumSet<BattleCameraAngle> migrateLegacyCameraAngles(String legacyMode, Collection<String> legacyFilter) {
        EnumSet<BattleCameraAngle> migrated = normalizeCameraAngles(legacyFilter);
        // WHITELIST, in any letter case, keeps exactly the listed angles. Any other mode,
        // including null, treats the list as exclusions and returns every other angle.
        if ("WHITELIST".equalsIgnoreCase(legacyMode)) {
            return migrated;
        }
        EnumSet<BattleCameraAngle> allowed = EnumSet.allOf(BattleCameraAngle.class);
        allowed.removeAll(migrated);
        return allowed;
    }

    private static Path configPath() {
        // Resolves to <gameDir>/config/cobblemoncinematiccombat-server-preferences.json.
        return CobblemonCinematicServices.platform().gameDir()
                .resolve("config")
                .resolve("cobblemoncinematiccombat-server-preferences.json");
    }

    private static final class Data {
        /**
         * Initializers copy the current static values, which seeds new files in save and fills
         * keys missing on load.
         */
        boolean cameraWildPve = ServerPreferencesConfig.cameraWildPve;
        boolean cameraNpc = ServerPreferencesConfig.cameraNpc;
        boolean cameraPlayer = ServerPreferencesConfig.cameraPlayer;
        boolean cameraAutoJoinSpectator = ServerPreferencesConfig.cameraAutoJoinSpectator;
        boolean arenaWildPve = ServerPreferencesConfig.arenaWildPve;
        boolean arenaNpc = ServerPreferencesConfig.arenaNpc;
        boolean arenaPlayer = ServerPreferencesConfig.arenaPlayer;
        boolean arenaAllowSpectators = ServerPreferencesConfig.arenaAllowSpectators;
        boolean renderWeather = ServerPreferencesConfig.renderWeather;
        boolean renderSounds = ServerPreferencesConfig.renderSounds;
        double cameraMotionSpeedMultiplier = ServerPreferencesConfig.cameraMotionSpeedMultiplier;
        /**
         * Holds the raw stored name; defaultGym() normalizes it again when read.
         */
        String defaultGym = ServerPreferencesConfig.defaultGym;
        boolean allowPlayerGymSelection = ServerPreferencesConfig.allowPlayerGymSelection;
        List<String> allowedCameraAngles;
        /**
         * Legacy keys are only read; fromCurrent leaves them null, and Gson's default skips null
         * fields, so they vanish after the next save.
         */
        String cameraAngleFilterMode;
        List<String> cameraAngleFilter;
        double cameraZoomDistanceMultiplier = ServerPreferencesConfig.cameraZoomDistanceMultiplier;

        private static Data fromCurrent() {
            Data data = new Data();
            // Ids are written in enum declaration order, because EnumSet iterates that way.
            data.allowedCameraAngles = new ArrayList<>(ServerPreferencesConfig.allowedCameraAngles.stream()
                    .map(com.nortevan.cobblemoncinematics.camera.BattleCameraAngle::id)
                    .toList());
            return data;
        }
    }
}
