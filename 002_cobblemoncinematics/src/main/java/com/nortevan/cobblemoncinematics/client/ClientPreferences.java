/*
 * Keeps two preference sets side by side: the player's own, read fresh from
 * ClientPreferencesConfig on every call, and the restrictions last sent by the server, held in one
 * static field. getEffectivePreferences combines them with and, while the isServer… queries read
 * only the server set. The setters only write to the config and send nothing themselves. A caller
 * must follow them with syncToServer for the server to see the change. syncToServer packs the
 * current config into one C2SUpdatePreferencesPayload.
 */
package com.nortevan.cobblemoncinematics.client;

import com.nortevan.cobblemoncinematics.ClientPreferencesConfig;
import com.nortevan.cobblemoncinematics.camera.BattleCameraAngle;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.config.C2SUpdatePreferencesPayload;
import com.nortevan.cobblemoncinematics.preferences.BattleKind;
import com.nortevan.cobblemoncinematics.preferences.CinematicPreferences;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;

public final class ClientPreferences {

    /**
     * Starts as UNRESTRICTED, so the server limits nothing until updateServerPreferences runs.
     * clearServerPreferences returns it to this value.
     */
    private static CinematicPreferences serverPreferences = CinematicPreferences.UNRESTRICTED;

    private ClientPreferences() {
    }

    /**
     * Returns this player's current client-side viewing preferences.
     */
    public static CinematicPreferences getClientPreferences() {
        // Each call takes a new snapshot, so config edits show up on the next call with no cache
        // to invalidate.
        return ClientPreferencesConfig.snapshot();
    }

    /**
     * Returns the server-provided restrictions for joining clients.
     */
    public static CinematicPreferences getServerPreferences() {
        return serverPreferences;
    }

    /**
     * Returns the effective restrictions: server preferences intersected with client preferences.
     */
    public static CinematicPreferences getEffectivePreferences() {
        // The server set's and is applied to a fresh client snapshot. The result is rebuilt on
        // every call, so it follows both later server updates and config edits.
        return serverPreferences.and(getClientPreferences());
    }

    // --- Server queries ---

    public static boolean isServerCameraAllowed(BattleKind kind) {
        // Only the server side is checked here. The player's own choice for this battle kind is
        // not consulted, unlike getEffectivePreferences.
        return serverPreferences.allowsCamera(kind);
    }

    public static boolean isServerArenaAllowed(BattleKind kind) {
        return serverPreferences.allowsArena(kind);
    }

    public static boolean isServerAutoJoinSpectatorCameraAllowed() {
        return serverPreferences.allowsAutoJoinSpectatorCamera();
    }

    public static boolean isServerArenaSpectatorAllowed() {
        return serverPreferences.allowsArenaBattleSpectators();
    }

    public static boolean isServerWeatherAllowed() {
        return serverPreferences.renderWeather();
    }

    public static boolean isServerSoundsAllowed() {
        return serverPreferences.renderSounds();
    }

    // --- Updates ---

    /**
     * Stores the preferences sent by the server; null falls back to unrestricted.
     */
    public static void updateServerPreferences(CinematicPreferences prefs) {
        // A null from the server is treated as no restriction rather than stored, so the query
        // methods never run on a null field.
        serverPreferences = prefs == null ? CinematicPreferences.UNRESTRICTED : prefs;
    }

    /**
     * Resets server preferences (called on disconnect).
     */
    public static void clearServerPreferences() {
        serverPreferences = CinematicPreferences.UNRESTRICTED;
    }

    /**
     * Sends the current client preferences to the server so it knows what this player wants.
     */
    public static void syncToServer() {
        // The angles are sorted by enum ordinal before being turned into ids. This makes the id
        // list order the same each time, whatever order the Set returns. The gym, angles and zoom
        // are read at send time from the config, like the preferences.
        ModNetworking.sendToServer(new C2SUpdatePreferencesPayload(
                getClientPreferences(),
                selectedGym(),
                allowedCameraAngles().stream()
                        .sorted(Comparator.comparingInt(Enum::ordinal))
                        .map(BattleCameraAngle::id)
                        .toList(),
                cameraZoomDistanceMultiplier()
        ));
    }

    // --- Client-only settings (delegates to config) ---

    public static String selectedGym() {
        return ClientPreferencesConfig.selectedGym();
    }

    public static void setSelectedGym(String gymName) {
        ClientPreferencesConfig.setSelectedGym(gymName);
    }

    public static Set<BattleCameraAngle> allowedCameraAngles() {
        return ClientPreferencesConfig.allowedCameraAngles();
    }

    public static double cameraZoomDistanceMultiplier() {
        return ClientPreferencesConfig.cameraZoomDistanceMultiplier();
    }

    /**
     * Angles and zoom are passed together in one config call.
     */
    public static void setCameraSettings(Collection<BattleCameraAngle> allowedAngles,
                                         double zoomDistanceMultiplier) {
        ClientPreferencesConfig.setCameraSettings(allowedAngles, zoomDistanceMultiplier);
    }

    public static void setCameraWildPve(boolean value) {
        ClientPreferencesConfig.setCameraWildPve(value);
    }

    public static void setCameraNpc(boolean value) {
        ClientPreferencesConfig.setCameraNpc(value);
    }

    public static void setCameraPlayer(boolean value) {
        ClientPreferencesConfig.setCameraPlayer(value);
    }

    public static void setCameraAutoJoinSpectator(boolean value) {
        ClientPreferencesConfig.setCameraAutoJoinSpectator(value);
    }

    public static void setArenaWildPve(boolean value) {
        ClientPreferencesConfig.setArenaWildPve(value);
    }

    public static void setArenaNpc(boolean value) {
        ClientPreferencesConfig.setArenaNpc(value);
    }

    public static void setArenaPlayer(boolean value) {
        ClientPreferencesConfig.setArenaPlayer(value);
    }

    public static void setArenaAllowSpectators(boolean value) {
        ClientPreferencesConfig.setArenaAllowSpectators(value);
    }

    public static void setRenderWeather(boolean value) {
        ClientPreferencesConfig.setRenderWeather(value);
    }

    public static void setRenderSounds(boolean value) {
        ClientPreferencesConfig.setRenderSounds(value);
    }
}
