/*
 * Server-to-client signal with an empty body that asks the client to open its configuration
 * screen. handleClient finds the client hook class by name through reflection, so this record has
 * no compile-time reference to it.
 */
package com.nortevan.cobblemoncinematics.network.payload.config;

import com.nortevan.cobblemoncinematics.network.ModNetworking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record S2COpenConfigScreenPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2COpenConfigScreenPayload> TYPE =
            new CustomPacketPayload.Type<>(ModNetworking.id("s2c_open_config"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenConfigScreenPayload> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
            },
            buf -> new S2COpenConfigScreenPayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handleClient() {
        // Any failure to find or invoke the hook, including the class being absent, is swallowed,
        // and the call then does nothing.
        try {
            final Class<?> hooks = Class.forName("com.nortevan.cobblemoncinematics.client.ClientPayloadHooks");
            hooks.getMethod("openConfigScreen").invoke(null);
        } catch (final Throwable ignored) {
        }
    }
}
