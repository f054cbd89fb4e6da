/*
 * Keeps the client's cinematic battle preferences in static fields, backed by a pretty-printed
 * JSON file in the game directory's config folder. load reads the file into a Data object and
 * copies it into the fields through apply, which trims the gym name, clamps the zoom and parses
 * angle ids. It then always calls save, so the file is rewritten in normalized form. Each setter
 * changes its field and saves at once, while snapshot and the getters hand out copies or clamped
 * values. The zoom range and default come from ServerPreferencesConfig, so client and server share
 * one range.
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

public final class ClientPreferencesConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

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
    /**
     * Every write path goes through normalizeGymName, so this is never null, has no surrounding
     * whitespace and is at most 128 characters.
     */
    private static String selectedGym = "";
    /**
     * Defaults to every angle; an empty set means no angle is allowed.
     */
    private static EnumSet<BattleCameraAngle> allowedCameraAngles = EnumSet.allOf(BattleCameraAngle.class);
    /**
     * Stored already clamped by setCameraSettings and apply; the getter clamps once more on read.
     */
    private static double cameraZoomDistanceMultiplier = ServerPreferencesConfig.DEFAULT_CAMERA_ZOOM_DISTANCE_MULTIPLIER;

    private ClientPreferencesConfig() {
    }

    public static void load() {
        Path path = configPath();
        try {
            // The directory is created before the existence check so the save below can write even
            // on a first run.
            Files.createDirectories(path.getParent());
            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path)) {
                    // Gson builds Data through its no-arg constructor, so any key missing from the
                    // file keeps the field initializer, which is the current static value; a
                    // missing key therefore leaves that preference as it was. An empty file yields
                    // null and nothing is applied.
                    Data data = GSON.fromJson(reader, Data.class);
                    if (data != null) {
                        apply(data);
                    }
                }
            }
            // Runs whether or not a file existed: a first run writes the defaults, and an existing
            // file is rewritten with legacy angle keys converted, unknown angle ids dropped and
            // the zoom clamped.
            save();
        } catch (Exception e) {
            // Catching Exception also covers malformed JSON; parsing fails before apply and save,
            // so the fields keep their values and the file is left as it is.
            CobblemonCinematicCombat.LOGGER.warn("Failed to load client preferences: {}", e.toString());
        }
    }

    public static void save() {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            // newBufferedWriter with default options creates or truncates the file, so each save
            // replaces the whole document.
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(Data.fromCurrent(), writer);
            }
        } catch (IOException e) {
            CobblemonCinematicCombat.LOGGER.warn("Failed to save client preferences: {}", e.toString());
        }
    }

    public static CinematicPreferences snapshot() {
        // Arguments are positional, so this order must match the parameter order of the
        // CinematicPreferences constructor.
        return new CinematicPreferences(
                cameraWildPve, cameraNpc, cameraPlayer, cameraAutoJoinSpectator,
                arenaWildPve, arenaNpc, arenaPlayer, arenaAllowSpectators,
                renderWeather, renderSounds
        );
    }

    public static String selectedGym() {
        return selectedGym;
    }

    public static Set<BattleCameraAngle> allowedCameraAngles() {
        // Set.copyOf returns an unmodifiable copy, so callers cannot change the stored EnumSet.
        return Set.copyOf(allowedCameraAngles);
    }

    public static double cameraZoomDistanceMultiplier() {
        // Example: a stored 0.2 is read as 0.5, and 3.0 as 2.0.
        return Mth.clamp(cameraZoomDistanceMultiplier, ServerPreferencesConfig.MIN_CAMERA_ZOOM_DISTANCE_MULTIPLIER, ServerPreferencesConfig.MAX_CAMERA_ZOOM_DISTANCE_MULTIPLIER);
    }

    /**
     * Each setter persists immediately; if the write fails it is only logged, and the in-memory
     * value still holds the new setting.
     */
    public static void setCameraWildPve(boolean value) {
        cameraWildPve = value;
        save();
    }

    public static void setCameraNpc(boolean value) {
        cameraNpc = value;
        save();
    }

    public static void setCameraPlayer(boolean value) {
        cameraPlayer = value;
        save();
    }

    public static void setCameraAutoJoinSpectator(boolean value) {
        cameraAutoJoinSpectator = value;
        save();
    }

    public static void setArenaWildPve(boolean value) {
        arenaWildPve = value;
        save();
    }

    public static void setArenaNpc(boolean value) {
        arenaNpc = value;
        save();
    }

    public static void setArenaPlayer(boolean value) {
        arenaPlayer = value;
        save();
    }

    public static void setArenaAllowSpectators(boolean value) {
        arenaAllowSpectators = value;
        save();
    }

    public static void setRenderWeather(boolean value) {
        renderWeather = value;
        save();
    }

    public static void setRenderSounds(boolean value) {
        renderSounds = value;
        save();
    }

    public static void setSelectedGym(String value) {
        selectedGym = normalizeGymName(value);
        save();
    }

    public static void setCameraSettings(Collection<BattleCameraAngle> allowedAngles, double zoomDistanceMultiplier) {
        // A fresh set replaces the old one; a null collection leaves it empty, so no angle is
        // allowed, and duplicate angles collapse into one entry.
        allowedCameraAngles = EnumSet.noneOf(BattleCameraAngle.class);
        if (allowedAngles != null) {
            allowedCameraAngles.addAll(allowedAngles);
        }
        // Example: a requested 3.0 is stored as 2.0.
        cameraZoomDistanceMultiplier = Mth.clamp(zoomDistanceMultiplier, ServerPreferencesConfig.MIN_CAMERA_ZOOM_DISTANCE_MULTIPLIER, ServerPreferencesConfig.MAX_CAMERA_ZOOM_DISTANCE_MULTIPLIER);
        save();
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
        selectedGym = normalizeGymName(data.selectedGym);
        // Files written by save always carry allowedCameraAngles; when it is absent the legacy
        // mode/filter pair is converted. With no angle keys at all, mode and filter are null, the
        // filter parses to an empty set, and the result is every angle.
        allowedCameraAngles = data.allowedCameraAngles == null
                ? migrateLegacyCameraAngles(data.cameraAngleFilterMode, data.cameraAngleFilter)
                : normalizeCameraAngles(data.allowedCameraAngles);
        cameraZoomDistanceMultiplier = Mth.clamp(data.cameraZoomDistanceMultiplier, ServerPreferencesConfig.MIN_CAMERA_ZOOM_DISTANCE_MULTIPLIER, ServerPreferencesConfig.MAX_CAMERA_ZOOM_DISTANCE_MULTIPLIER);
    }

    private static String normalizeGymName(String value) {
        if (value == null) {
            return "";
        }
        String normalized = value.trim();
        // Example: "  Gym  " becomes "Gym", and a 200-character name keeps its first 128
        // characters.
        return normalized.length() <= 128 ? normalized : normalized.substring(0, 128);
    }

    private static EnumSet<BattleCameraAngle> normalizeCameraAngles(Collection<String> values) {
        EnumSet<BattleCameraAngle> normalized = EnumSet.noneOf(BattleCameraAngle.class);
        if (values == null) {
            return normalized;
        }
        for (String value : values) {
            // Ids that fromId does not recognize are skipped silently, and repeated ids add one
            // entry.
            BattleCameraAngle.fromId(value).ifPresent(normalized::add);
        }
        return normalized;
    }

    private static EnumSet<BattleCameraAngle> migrateLegacyCameraAngles(String legacyMode, Collection<String> legacyFilter) {
        EnumSet<BattleCameraAngle> migrated = normalizeCameraAngles(legacyFilter);
        // WHITELIST, in any letter case, keeps exactly the listed angles. Any other mode,
        // including null, treats the list as exclusions and allows every other angle. For example,
        // one listed id allows every other angle.
        if ("WHITELIST".equalsIgnoreCase(legacyMode)) {
            return migrated;
        }
        EnumSet<BattleCameraAngle> allowed = EnumSet.allOf(BattleCameraAngle.class);
        allowed.removeAll(migrated);
        return allowed;
    }

    private static Path configPath() {
        // Resolves to <gameDir>/config/cobblemoncinematiccombat-client-preferences.json.
        return CobblemonCinematicServices.platform().gameDir()
                .resolve("config")
                .resolve("cobblemoncinematiccombat-client-preferences.json");
    }

    private static final class Data {
        /**
         * Initializers copy the current static values, which both seeds new files in save and
         * supplies values for keys missing on load.
         */
        boolean cameraWildPve = ClientPreferencesConfig.cameraWildPve;
        boolean cameraNpc = ClientPreferencesConfig.cameraNpc;
        boolean cameraPlayer = ClientPreferencesConfig.cameraPlayer;
        boolean cameraAutoJoinSpectator = ClientPreferencesConfig.cameraAutoJoinSpectator;
        boolean arenaWildPve = ClientPreferencesConfig.arenaWildPve;
        boolean arenaNpc = ClientPreferencesConfig.arenaNpc;
        boolean arenaPlayer = ClientPreferencesConfig.arenaPlayer;
        boolean arenaAllowSpectators = ClientPreferencesConfig.arenaAllowSpectators;
        boolean renderWeather = ClientPreferencesConfig.renderWeather;
        boolean renderSounds = ClientPreferencesConfig.renderSounds;
        String selectedGym = ClientPreferencesConfig.selectedGym;
        List<String> allowedCameraAngles;
        /**
         * Legacy keys are only read; fromCurrent leaves them null, and Gson skips null fields by
         * default, so they disappear from the file after the next save.
         */
        String cameraAngleFilterMode;
        List<String> cameraAngleFilter;
        double cameraZoomDistanceMultiplier = ClientPreferencesConfig.cameraZoomDistanceMultiplier;

        private static Data fromCurrent() {
            Data data = new Data();
            // Ids are written in enum declaration order, because EnumSet iterates that way.
            data.allowedCameraAngles = new ArrayList<>(ClientPreferencesConfig.allowedCameraAngles.stream()
                    .map(BattleCameraAngle::id)
                    .toList());
            return data;
        }
    }
}
