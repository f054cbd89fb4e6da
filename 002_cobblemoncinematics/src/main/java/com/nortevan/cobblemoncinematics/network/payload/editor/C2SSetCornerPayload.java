/*
 * Carries a client request to set one selection corner: an integer saying which corner and a block
 * position, written as a var-int followed by a packed block position under the type id
 * c2s_set_corner.
 */
package com.nortevan.cobblemoncinematics.network.payload.editor;

import com.nortevan.cobblemoncinematics.network.ModNetworking;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record C2SSetCornerPayload(int which, BlockPos pos) implements CustomPacketPayload {
    public static final Type<C2SSetCornerPayload> TYPE = new Type<>(ModNetworking.id("c2s_set_corner"));

    /**
     * The decoder reads in write order, var-int first and then the position, and it accepts any
     * integer for which.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSetCornerPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                        buf.writeVarInt(p.which);
                        buf.writeBlockPos(p.pos);
                    },
                    buf -> new C2SSetCornerPayload(buf.readVarInt(), buf.readBlockPos())
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
