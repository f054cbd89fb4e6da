/*
 * Server-to-client order to open part 2 of the loading screen. It names the session and two sides,
 * each as a UUID plus a display name, and handleClient passes all five values to an openPart2 hook
 * found by reflection.
 */
package com.nortevan.cobblemoncinematics.network.payload.loading;

import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record S2COpenLoadingScreenPart2Payload(
        UUID sessionId,
        UUID leftId, String leftName,
        UUID rightId, String rightName
) implements CustomPacketPayload {

    public static final Type<S2COpenLoadingScreenPart2Payload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemoncinematiccombat", "open_loading_screen_part2"));

    public static final StreamCodec<FriendlyByteBuf, S2COpenLoadingScreenPart2Payload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Layout: session UUID, then left UUID and name, then right UUID and name. The
                // decoder reads in the same order, relying on left-to-right argument evaluation.
                // Both sides share the same types, so swapping a pair in only one direction would
                // silently mix up left and right rather than fail.
                buf.writeUUID(p.sessionId());
                buf.writeUUID(p.leftId());    buf.writeUtf(p.leftName());
                buf.writeUUID(p.rightId());   buf.writeUtf(p.rightName());
            },
            buf -> new S2COpenLoadingScreenPart2Payload(
                    buf.readUUID(),
                    buf.readUUID(), buf.readUtf(),
                    buf.readUUID(), buf.readUtf()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    // Client only.
    public void handleClient() {
        try {
            Class<?> c = Class.forName("com.nortevan.cobblemoncinematics.client.ClientLoadingScreenHooks");
            // The five parameter classes must match the hook's signature in order. Any mismatch
            // lands in the catch below, which logs the session id and does not rethrow.
            c.getMethod("openPart2", UUID.class, UUID.class, String.class, UUID.class, String.class)
                    .invoke(null, this.sessionId, this.leftId, this.leftName, this.rightId, this.rightName);
        } catch (Throwable t) {
            CobblemonCinematicCombat.LOGGER.error("[Loading] Failed to open loading screen part 2 for session {}",
                    this.sessionId, t);
        }
    }
}
