/* Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ChunkPos (not served here): a 16x16 column position. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos pos && x == pos.x && z == pos.z;
    }

    @Override
    public int hashCode() {
        // Differs from Minecraft's hash, but equal positions still hash alike.
        return 31 * x + z;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
