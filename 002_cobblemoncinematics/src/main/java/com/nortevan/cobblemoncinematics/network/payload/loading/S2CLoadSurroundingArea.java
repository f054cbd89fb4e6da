/*
 * Server-to-client order to begin loading the area around the player for a task named by a string
 * id. handleClient forwards that id to a startSurroundingAreaLoad hook reached by reflection.
 */
package com.nortevan.cobblemoncinematics.network.payload.loading;

import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;
import com.nortevan.cobblemoncinematics.network.ModNetworking;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record S2CLoadSurroundingArea(String loadingTaskUuid) implements CustomPacketPayload {
    public static final Type<S2CLoadSurroundingArea> TYPE =
            new Type<>(ModNetworking.id("s2c_load_surround_area"));

    /**
     * The payload is one UTF-8 string; the record accessor supplies it on encode, and the
     * canonical constructor rebuilds the record on decode.
     */
    public static final StreamCodec<ByteBuf, S2CLoadSurroundingArea> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, S2CLoadSurroundingArea::loadingTaskUuid,
                    S2CLoadSurroundingArea::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /* Client */

    public void handleClient() {
        try {
            Class<?> hooks = Class.forName("com.nortevan.cobblemoncinematics.client.ClientPayloadHooks");
            // A missing class or method, or a throwing hook, is logged with the task id and
            // swallowed, so the handler itself never fails.
            hooks.getMethod("startSurroundingAreaLoad", String.class).invoke(null, this.loadingTaskUuid);
        } catch (Throwable t) {
            CobblemonCinematicCombat.LOGGER.error("[Loading] Failed to start surrounding area load task {}", this.loadingTaskUuid, t);
        }
    }

}
