/*
 * Reports selection statistics from server to client: a volume, counts of non-air blocks and
 * entities, and a truncated flag. The codec writes them in field order, and handleClient hands the
 * decoded record to a client hook through reflection.
 */
package com.nortevan.cobblemoncinematics.network.payload.editor;

import com.nortevan.cobblemoncinematics.network.ModNetworking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record S2CSelectionStatsPayload(
        long volume,
        int nonAirBlocks,
        int entities,
        boolean truncated
) implements CustomPacketPayload {
    public static final Type<S2CSelectionStatsPayload> TYPE =
            new Type<>(ModNetworking.id("s2c_selection_stats"));

    /**
     * Volume is a var-long, so a value beyond int range such as 3,600,000,000 encodes without
     * overflow; the other three fields follow as two var-ints and a boolean, read back in the same
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CSelectionStatsPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeVarLong(p.volume);
                        buf.writeVarInt(p.nonAirBlocks);
                        buf.writeVarInt(p.entities);
                        buf.writeBoolean(p.truncated);
                    },
                    buf -> new S2CSelectionStatsPayload(
                            buf.readVarLong(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean()
                    )
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handleClient() {
        // Invokes the static ClientPayloadHooks.applySelectionStats with this record; a missing
        // class or method, or an exception thrown by the hook, is swallowed and nothing is
        // applied.
        try {
            Class<?> hooks = Class.forName("com.nortevan.cobblemoncinematics.client.ClientPayloadHooks");
            hooks.getMethod("applySelectionStats", S2CSelectionStatsPayload.class).invoke(null, this);
        } catch (Throwable ignored) {}
    }
}
