/*
 * Carries one battle UUID from client to server under the type id c2s_run_from_arena_battle.
 */
package com.nortevan.cobblemoncinematics.network.payload.gym;

import com.nortevan.cobblemoncinematics.network.ModNetworking;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record C2SRunFromArenaBattlePayload(UUID battleId) implements CustomPacketPayload {
    public static final Type<C2SRunFromArenaBattlePayload> TYPE =
            new Type<>(ModNetworking.id("c2s_run_from_arena_battle"));

    /**
     * The UUID is written and read as two longs, so the body is always sixteen bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SRunFromArenaBattlePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeUUID(payload.battleId()),
                    buf -> new C2SRunFromArenaBattlePayload(buf.readUUID())
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
