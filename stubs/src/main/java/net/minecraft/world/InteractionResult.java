/* Stand-in for Minecraft 1.21.1's net.minecraft.world.InteractionResult (not served here): the outcome of a use. */
package net.minecraft.world;

public enum InteractionResult {
    PASS,
    FAIL
}
