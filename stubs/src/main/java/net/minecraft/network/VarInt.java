/* Stand-in for Minecraft 1.21.1's net.minecraft.network.VarInt (not served here): variable-length ints (7 bits a byte). */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarInt {
    private VarInt() {
    }

    public static int read(ByteBuf buffer) {
        int value = 0;
        int shift = 0;
        byte current;
        do {
            current = buffer.readByte();
            value |= (current & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((current & 0x80) != 0);
        return value;
    }

    public static ByteBuf write(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
        return buffer;
    }
}
