/* Stand-in for Minecraft 1.21.1's net.minecraft.nbt.IntArrayTag (not served here): an int array tag (UUIDs use it). */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public int[] getAsIntArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (int value : data) {
            output.writeInt(value);
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(data);
    }
}
