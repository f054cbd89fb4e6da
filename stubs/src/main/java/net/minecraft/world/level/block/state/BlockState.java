/* Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.BlockState (not served here): a state of a block. */
package net.minecraft.world.level.block.state;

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

    /** Air is the only air block of the stand-in. */
    public boolean isAir() {
        return owner == Blocks.AIR;
    }
}
