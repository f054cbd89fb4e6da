package com.nortevan.cobblemoncinematics.camera.cameraMovement;

public enum CameraMovementTypes {

    ROTATIONAL,
    SLIDE,
    STATIC_CLOSE_FRONT,     // Camera behind/front of target
    TOP_DOWN,

}
