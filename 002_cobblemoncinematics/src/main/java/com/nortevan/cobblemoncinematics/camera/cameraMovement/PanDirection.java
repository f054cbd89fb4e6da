/*
 * Supplies the sign of a sweep: RIGHT multiplies angles by +1, LEFT by −1.
 */
package com.nortevan.cobblemoncinematics.camera.cameraMovement;

public enum PanDirection {

    RIGHT(1),
    LEFT(-1);

    private final int directionValue;

    PanDirection(int directionValue) {
        this.directionValue = directionValue;
    }

    public int getDirectionValue() {
        return directionValue;
    }

}
