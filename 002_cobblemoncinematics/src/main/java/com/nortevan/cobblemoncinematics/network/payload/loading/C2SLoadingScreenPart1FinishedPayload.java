/*
 * Client-to-server signal that part 1 of the loading screen ended, carrying the UUID of the
 * loading session it belongs to.
 */
package com.nortevan.cobblemoncinematics.network.payload.loading;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Sent by the client when it has finished part 1 of the loading screen. */
public record C2SLoadingScreenPart1FinishedPayload(UUID sessionId) implements CustomPacketPayload {

    public static final Type<C2SLoadingScreenPart1FinishedPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemoncinematics", "loading_part1_finished"));

    /**
     * The whole payload is the session UUID, written as two longs (16 bytes) and read back in the
     * same order.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SLoadingScreenPart1FinishedPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeUUID(msg.sessionId),
                    buf -> new C2SLoadingScreenPart1FinishedPayload(buf.readUUID())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
