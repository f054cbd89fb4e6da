/*
 * Client-to-server payload carrying a single watching flag, encoded as one boolean under the
 * c2s_stop_watching channel id.
 */
package com.nortevan.cobblemoncinematics.network.payload.camera;

import com.nortevan.cobblemoncinematics.network.ModNetworking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record C2SToggleWatchingPayload(boolean watching) implements CustomPacketPayload {
    /**
     * The wire identity is the string c2s_stop_watching, not the class name, and both ends must
     * register the same string.
     */
    public static final CustomPacketPayload.Type<C2SToggleWatchingPayload> TYPE =
            new CustomPacketPayload.Type<>(ModNetworking.id("c2s_stop_watching"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SToggleWatchingPayload> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeBoolean(packet.watching()),
            buf -> new C2SToggleWatchingPayload(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
