/* Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.ByteBufCodecs (not served here): codecs for plain values. */
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.Utf8String;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buffer, value) -> Utf8String.write(buffer, value, 32767),
            buffer -> Utf8String.read(buffer, 32767));
}
