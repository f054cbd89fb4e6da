/*
 * Gathers, in one place, the reset calls for each client-side cache and state holder in this
 * package and related camera, weather and loading code. It is run when the client leaves a server,
 * so no state from one server carries into the next session.
 */
package com.nortevan.cobblemoncinematics.client;

import com.nortevan.cobblemoncinematics.camera.CameraClientEvents;
import com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager;
import com.nortevan.cobblemoncinematics.common.loading.ClientLoader;

public final class ClientSessionState {

    private ClientSessionState() {
    }

    /** Resets client-only runtime state that must not survive a server disconnect. */
    public static void resetAfterDisconnect() {
        ClientCameraState.setWatchingCamera(false);
        SplitScreenState.clear();
        CameraClientEvents.clearReinsertState();
        ClientPreferences.clearServerPreferences();
        ClientWeatherManager.clearAll();
        ClientLoader.clear();
        ClientEditorState.reset();
        ClientSelectionStats.reset();
        ClientGymCloseState.reset();
        ClientGymListCache.clear();
        ClientServerCameraSettingsCache.clear();
    }
}
