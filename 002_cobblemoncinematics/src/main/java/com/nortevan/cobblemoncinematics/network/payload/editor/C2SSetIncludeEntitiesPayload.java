/*
 * Sends one client-chosen boolean to the server under the type id c2s_set_include_entities, with
 * nothing else in the packet.
 */
package com.nortevan.cobblemoncinematics.network.payload.editor;

import com.nortevan.cobblemoncinematics.network.ModNetworking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record C2SSetIncludeEntitiesPayload(boolean include) implements CustomPacketPayload {
    public static final Type<C2SSetIncludeEntitiesPayload> TYPE =
            new Type<>(ModNetworking.id("c2s_set_include_entities"));

    /**
     * Only the include flag is encoded, so the whole payload body is a single boolean byte, read
     * back in the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSetIncludeEntitiesPayload> STREAM_CODEC =
            StreamCodec.of(
                    (b, p) -> b.writeBoolean(p.include()),
                    b -> new C2SSetIncludeEntitiesPayload(b.readBoolean())
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
