/* Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NumericTag (not served here): a number tag. */
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    @Override
    public String toString() {
        // Gives 5 for byte 5; Minecraft gives 5b.
        return String.valueOf(getAsNumber());
    }
}
