/*
 * Carries a client request to place a named editor point at a block position; the point travels as
 * its enum constant name string, followed by the packed block position.
 */
package com.nortevan.cobblemoncinematics.network.payload.editor;

import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.structureedit.EditorPoint;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record C2SSetPointPayload(EditorPoint point, BlockPos pos) implements CustomPacketPayload {
    public static final Type<C2SSetPointPayload> TYPE = new Type<>(ModNetworking.id("c2s_set_point"));

    /**
     * Decoding passes the received string to EditorPoint.valueOf, which throws
     * IllegalArgumentException for a name matching no constant, so both sides must share the same
     * constant names; the position is read after the name, mirroring the write order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSetPointPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeUtf(p.point.name());
                        buf.writeBlockPos(p.pos);
                    },
                    buf -> new C2SSetPointPayload(EditorPoint.valueOf(buf.readUtf()), buf.readBlockPos())
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
