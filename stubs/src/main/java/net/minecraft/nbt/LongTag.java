/* Stand-in for Minecraft 1.21.1's net.minecraft.nbt.LongTag (not served here): a long tag. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /**
     * New tag each call; Minecraft caches small values.
     */
    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeLong(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }
}
