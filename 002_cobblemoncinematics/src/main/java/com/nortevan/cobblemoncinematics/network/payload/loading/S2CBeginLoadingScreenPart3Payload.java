/*
 * Server-to-client order to start part 3 of the loading screen. It carries the session UUID and a
 * display name for the arena, and handleClient hands both to a beginPart3 hook resolved by
 * reflection.
 */
package com.nortevan.cobblemoncinematics.network.payload.loading;

import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record S2CBeginLoadingScreenPart3Payload(UUID sessionId, String arenaDisplayName) implements CustomPacketPayload {

    public static final Type<S2CBeginLoadingScreenPart3Payload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemoncinematiccombat", "begin_loading_screen_part3"));

    public static final StreamCodec<FriendlyByteBuf, S2CBeginLoadingScreenPart3Payload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The UUID goes first, then the name. The decoder's arguments evaluate left to
                // right to match. The name uses writeUtf's default length cap and cannot be null,
                // since writeUtf cannot encode null.
                buf.writeUUID(p.sessionId());
                buf.writeUtf(p.arenaDisplayName());
            },
            buf -> new S2CBeginLoadingScreenPart3Payload(buf.readUUID(), buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    // Client only.
    public void handleClient() {
        try {
            Class<?> c = Class.forName("com.nortevan.cobblemoncinematics.client.ClientLoadingScreenHooks");
            // The parameter classes given to getMethod must match the hook's signature exactly. If
            // they don't, the lookup throws and the error is only logged.
            c.getMethod("beginPart3", UUID.class, String.class).invoke(null, this.sessionId, this.arenaDisplayName);
        } catch (Throwable t) {
            CobblemonCinematicCombat.LOGGER.error("[Loading] Failed to begin loading screen part 3 for session {}",
                    this.sessionId, t);
        }
    }
}
