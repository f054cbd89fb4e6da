/* Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.BlockState (not served here): a state of a block. */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block owner;

    public BlockState(Block owner) {
        this.owner = owner;
    }

    public Block getBlock() {
        return owner;
    }

    /** The stand-in's blocks are full cubes: every face of a non-air block is sturdy. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        return !isAir();
    }

    /** The stand-in's blocks are full opaque cubes, so every non-air block renders solid. */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return !isAir();
    }

    /** Air is the only air block of the stand-in. */
    public boolean isAir() {
        return owner == Blocks.AIR;
    }
}
