/* Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtAccounter (not served here): the read quota (unlimited only). */
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
