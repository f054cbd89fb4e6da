/*
 * Server-to-client order to start part 1 of the loading screen for one session UUID. On the
 * client, handleClient passes that UUID to a beginPart1 hook found by reflection.
 */
package com.nortevan.cobblemoncinematics.network.payload.loading;

import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Server to client: begin part 1 of the loading screen.
public record S2CBeginLoadingScreenPart1Payload(UUID sessionId) implements CustomPacketPayload {

    public static final Type<S2CBeginLoadingScreenPart1Payload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemoncinematics", "begin_loading_part1"));

    /**
     * Writes and reads only the session UUID, so encoding and decoding cannot drift out of order.
     */
    public static final StreamCodec<FriendlyByteBuf, S2CBeginLoadingScreenPart1Payload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeUUID(msg.sessionId),
                    buf -> new S2CBeginLoadingScreenPart1Payload(buf.readUUID())
            );

    // Client only
    public void handleClient() {
        try {
            // The hook class is resolved by name, so it is loaded only when this method runs. Any
            // failure is logged at error level with the session id and the exception, and is not
            // rethrown.
            Class<?> c = Class.forName("com.nortevan.cobblemoncinematics.client.ClientLoadingScreenHooks");
            c.getMethod("beginPart1", UUID.class).invoke(null, this.sessionId);
        } catch (Throwable t) {
            CobblemonCinematicCombat.LOGGER.error("[Loading] Failed to begin loading screen part 1 for session {}", this.sessionId, t);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
