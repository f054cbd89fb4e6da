/*
 * Server-to-client payload that delivers a CinematicPreferences object, encoded by its own writeTo
 * and readFrom, and passes it to ClientPreferences.updateServerPreferences on receipt.
 */
package com.nortevan.cobblemoncinematics.network.payload.config;

import com.nortevan.cobblemoncinematics.client.ClientPreferences;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.preferences.CinematicPreferences;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record S2CServerPreferencesPayload(CinematicPreferences preferences) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CServerPreferencesPayload> TYPE =
            new CustomPacketPayload.Type<>(ModNetworking.id("s2c_server_preferences"));

    /**
     * CinematicPreferences owns the whole wire format here, so changing writeTo or readFrom alters
     * this packet and C2SUpdatePreferencesPayload together, and both ends must match.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CServerPreferencesPayload> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> packet.preferences().writeTo(buf),
            buf -> new S2CServerPreferencesPayload(CinematicPreferences.readFrom(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handleClient() {
        ClientPreferences.updateServerPreferences(preferences);
    }
}
