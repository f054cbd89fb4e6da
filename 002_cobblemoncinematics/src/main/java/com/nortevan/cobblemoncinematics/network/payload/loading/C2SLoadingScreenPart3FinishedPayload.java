/*
 * Client-to-server signal that part 3 of the loading screen has finished, carrying the loading
 * session's UUID.
 */
package com.nortevan.cobblemoncinematics.network.payload.loading;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Sent by the client when it has finished part 3 of the loading screen. */
public record C2SLoadingScreenPart3FinishedPayload(UUID sessionId) implements CustomPacketPayload {

    public static final Type<C2SLoadingScreenPart3FinishedPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemoncinematiccombat", "loading_screen_part2_finished"));

    /**
     * The encoder writes the session UUID as 16 bytes and the decoder reads it back; nothing else
     * is on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SLoadingScreenPart3FinishedPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeUUID(p.sessionId),
                    buf -> new C2SLoadingScreenPart3FinishedPayload(buf.readUUID())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
