/*
 * Lets a client ask to change the server's default gym and whether players may choose their own
 * gym. handle checks editing rights with C2SRequestGymListPayload.canEditServerSettings, checks
 * the trimmed gym name with GymSelectionPolicy.isAvailable, then saves through
 * ServerPreferencesConfig. After a save, every online player receives a fresh gym-list snapshot;
 * on rejection only the sender receives one.
 */
package com.nortevan.cobblemoncinematics.network.payload.gym;

import com.nortevan.cobblemoncinematics.ServerPreferencesConfig;
import com.nortevan.cobblemoncinematics.gym.GymSelectionPolicy;
import com.nortevan.cobblemoncinematics.network.ModNetworking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record C2SUpdateServerGymSettingsPayload(String defaultGym, boolean allowPlayerSelection) implements CustomPacketPayload {
    public static final Type<C2SUpdateServerGymSettingsPayload> TYPE =
            new Type<>(ModNetworking.id("c2s_update_server_gym_settings"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SUpdateServerGymSettingsPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        // A null default gym is sent as "arena". Both write and read cap the
                        // string at 128 characters, and readUtf(128) throws on a longer string.
                        buf.writeUtf(payload.defaultGym() == null ? "arena" : payload.defaultGym(), 128);
                        buf.writeBoolean(payload.allowPlayerSelection());
                    },
                    buf -> new C2SUpdateServerGymSettingsPayload(buf.readUtf(128), buf.readBoolean())
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(ServerPlayer player) {
        // A rejected sender is sent the current snapshot, so their view is replaced by the
        // server's existing values; a null player gets nothing.
        if (!C2SRequestGymListPayload.canEditServerSettings(player)) {
            if (player != null) ModNetworking.sendToPlayer(player, C2SRequestGymListPayload.snapshotFor(player));
            return;
        }

        GymSelectionPolicy.refreshGyms();
        // Trimming makes " arena " become "arena" before both the availability check and the save.
        String normalizedDefault = defaultGym() == null ? "" : defaultGym().trim();
        if (!GymSelectionPolicy.isAvailable(normalizedDefault)) {
            ModNetworking.sendToPlayer(player, C2SRequestGymListPayload.snapshotFor(player));
            return;
        }

        ServerPreferencesConfig.updateGymSettings(normalizedDefault, allowPlayerSelection());
        // Each online player, the sender included, gets a snapshot built for that player, because
        // canEditServerSettings gives a different result per player.
        for (ServerPlayer onlinePlayer : player.server.getPlayerList().getPlayers()) {
            ModNetworking.sendToPlayer(onlinePlayer, C2SRequestGymListPayload.snapshotFor(onlinePlayer));
        }
    }
}
