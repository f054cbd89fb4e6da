/*
 * Carries no fields; it is an empty client-to-server signal that the loading screen is done.
 */
package com.nortevan.cobblemoncinematics.network.payload.loading;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client to server packet used to tell the server that the client has finished
 * its loading screen.
 */

public record C2SLoadingScreenFinishedPayload() implements CustomPacketPayload {
    public static final Type<C2SLoadingScreenFinishedPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemoncinematiccombat", "loading_screen_finished"));

    /**
     * A unit codec writes no bytes and decodes to this same instance every time. That works only
     * because the record holds no state.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SLoadingScreenFinishedPayload> STREAM_CODEC =
            StreamCodec.unit(new C2SLoadingScreenFinishedPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
