/* Stand-in for Cobblemon's com.cobblemon.mod.common.block.PastureBlock (not served here): the pasture block placed in the world. */
package com.cobblemon.mod.common.block;

import net.minecraft.world.level.block.Block;

public class PastureBlock extends Block {
}
