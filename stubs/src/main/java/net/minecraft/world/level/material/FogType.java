/* Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.FogType (not served here). */
package net.minecraft.world.level.material;

public enum FogType {
    LAVA,
    WATER,
    POWDER_SNOW,
    NONE
}
