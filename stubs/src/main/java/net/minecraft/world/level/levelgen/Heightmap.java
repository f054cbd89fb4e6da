/* Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.Heightmap (not served here): the height map kinds the mods ask a level for. */
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE,
        MOTION_BLOCKING
    }
}
