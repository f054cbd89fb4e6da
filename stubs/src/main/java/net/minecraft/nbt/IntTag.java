/* Stand-in for Minecraft 1.21.1's net.minecraft.nbt.IntTag (not served here): a int tag. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /**
     * New tag each call; Minecraft caches small values.
     */
    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public byte getId() {
        return 3;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }
}
