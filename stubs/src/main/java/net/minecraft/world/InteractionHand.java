/* Stand-in for Minecraft 1.21.1's net.minecraft.world.InteractionHand (not served here): the two hands. */
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
