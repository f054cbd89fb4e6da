/*
 * Server-to-client payload carrying one watching flag, serialized as a single boolean under the
 * s2c_toggle_watching id.
 */
package com.nortevan.cobblemoncinematics.network.payload.camera;

import com.nortevan.cobblemoncinematics.network.ModNetworking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record S2CToggleWatchingPayload(boolean watching) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CToggleWatchingPayload> TYPE =
            new CustomPacketPayload.Type<>(ModNetworking.id("s2c_toggle_watching"));

    /**
     * The writer and reader must stay paired, because a mismatch would misread this packet's
     * single byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CToggleWatchingPayload> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeBoolean(packet.watching()),
            buf -> new S2CToggleWatchingPayload(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
