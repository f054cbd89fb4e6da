/*
 * Empty client-to-server signal identified only by its type id c2s_toggle_mode; the codec writes
 * nothing and decoding always builds a fresh empty record, so the packet's arrival is the whole
 * message.
 */
package com.nortevan.cobblemoncinematics.network.payload.editor;

import com.nortevan.cobblemoncinematics.network.ModNetworking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record C2SToggleModePayload() implements CustomPacketPayload {
    public static final Type<C2SToggleModePayload> TYPE = new Type<>(ModNetworking.id("c2s_toggle_mode"));
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SToggleModePayload> STREAM_CODEC =
            StreamCodec.of((b, p) -> {}, b -> new C2SToggleModePayload());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
