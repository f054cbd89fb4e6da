/*
 * Client-to-server signal that part 2 of the loading screen is ready, carrying the loading
 * session's UUID.
 */
package com.nortevan.cobblemoncinematics.network.payload.loading;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Sent by the client when part 2 of the loading screen is ready. */
public record C2SLoadingScreenPart2ReadyPayload(UUID sessionId) implements CustomPacketPayload {

    public static final Type<C2SLoadingScreenPart2ReadyPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemoncinematiccombat", "loading_screen_part2_ready"));

    /**
     * Only the 16-byte session UUID is encoded. The registry-aware buffer type is accepted, but
     * none of its registry features are used.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SLoadingScreenPart2ReadyPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeUUID(p.sessionId),
                    buf -> new C2SLoadingScreenPart2ReadyPayload(buf.readUUID())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
