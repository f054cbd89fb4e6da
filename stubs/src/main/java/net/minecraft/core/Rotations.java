/* Stand-in for Minecraft 1.21.1's net.minecraft.core.Rotations (not served here): an x/y/z rotation (armor stand poses). */
package net.minecraft.core;

public class Rotations {
    private final float x;
    private final float y;
    private final float z;

    public Rotations(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
