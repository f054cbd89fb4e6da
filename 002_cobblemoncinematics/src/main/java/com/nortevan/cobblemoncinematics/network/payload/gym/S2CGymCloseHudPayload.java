/*
 * Carries a seconds-left count and an active flag from server to client under the type id
 * s2c_gym_close_hud. handleClient passes the decoded record to ClientPayloadHooks.applyGymCloseHud
 * through reflection and ignores any Throwable.
 */
package com.nortevan.cobblemoncinematics.network.payload.gym;

import com.nortevan.cobblemoncinematics.network.ModNetworking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record S2CGymCloseHudPayload(int secondsLeft, boolean active) implements CustomPacketPayload {
    public static final Type<S2CGymCloseHudPayload> TYPE = new Type<>(ModNetworking.id("s2c_gym_close_hud"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CGymCloseHudPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                        // secondsLeft is a var-int: values from 0 to 127 take one byte, while a
                        // negative value always takes five bytes.
                        buf.writeVarInt(p.secondsLeft);
                        buf.writeBoolean(p.active);
                    },
                    buf -> new S2CGymCloseHudPayload(buf.readVarInt(), buf.readBoolean())
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handleClient() {
        try {
            Class<?> hooks = Class.forName("com.nortevan.cobblemoncinematics.client.ClientPayloadHooks");
            hooks.getMethod("applyGymCloseHud", S2CGymCloseHudPayload.class).invoke(null, this);
        } catch (Throwable ignored) {}
    }
}
