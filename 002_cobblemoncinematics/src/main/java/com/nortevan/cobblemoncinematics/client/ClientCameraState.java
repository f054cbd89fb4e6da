/*
 * Holds a single static flag, read and written through its getter and setter, that records whether
 * this client is currently watching a camera.
 */
package com.nortevan.cobblemoncinematics.client;

public final class ClientCameraState {

    private ClientCameraState() { }

    private static boolean watchingCamera = false;

    public static boolean isWatchingCamera() {
        return watchingCamera;
    }

    public static void setWatchingCamera(boolean watching) {
        watchingCamera = watching;
    }
}
