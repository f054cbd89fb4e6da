/* Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Block (not served here): a block type with its default state. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
