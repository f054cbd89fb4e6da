/* Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.RelativeMovement (not served here): teleport axes given relative. */
package net.minecraft.world.entity;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}
