/* Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks (not served here): the blocks the mods name. */
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();

    private Blocks() {
    }
}
