/* Stand-in for Minecraft 1.21.1's net.minecraft.network.VarLong (not served here): variable-length longs. */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarLong {
    private VarLong() {
    }

    public static long read(ByteBuf buffer) {
        long value = 0L;
        int shift = 0;
        byte current;
        do {
            current = buffer.readByte();
            value |= (long) (current & 0x7F) << shift;
            shift += 7;
            if (shift > 70) {
                throw new RuntimeException("VarLong too big");
            }
        } while ((current & 0x80) != 0);
        return value;
    }

    public static ByteBuf write(ByteBuf buffer, long value) {
        while ((value & ~0x7FL) != 0L) {
            buffer.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
        return buffer;
    }
}
