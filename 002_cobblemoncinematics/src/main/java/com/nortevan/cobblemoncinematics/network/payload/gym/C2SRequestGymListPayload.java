/*
 * Empty client request for the gym list; the server replies to the sender with an
 * S2CGymListPayload built by snapshotFor. snapshotFor and canEditServerSettings are static and are
 * also used by C2SUpdateServerGymSettingsPayload. They refresh gym selection, then gather gyms
 * sorted by name, the server default gym, whether players may choose gyms, the player's editing
 * rights and whether the server is singleplayer.
 */
package com.nortevan.cobblemoncinematics.network.payload.gym;

import com.nortevan.cobblemoncinematics.ServerPreferencesConfig;
import com.nortevan.cobblemoncinematics.gym.GymSelectionPolicy;
import com.nortevan.cobblemoncinematics.gymio.GymRegistry;
import com.nortevan.cobblemoncinematics.network.ModNetworking;

import java.util.Comparator;
import java.util.Locale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record C2SRequestGymListPayload() implements CustomPacketPayload {
    public static final Type<C2SRequestGymListPayload> TYPE =
            new Type<>(ModNetworking.id("c2s_request_gym_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestGymListPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {}, buf -> new C2SRequestGymListPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(ServerPlayer player) {
        // A null player gets no reply, and the snapshot goes only to the requester.
        if (player == null) return;
        ModNetworking.sendToPlayer(player, snapshotFor(player));
    }

    public static S2CGymListPayload snapshotFor(ServerPlayer player) {
        // Called before GymRegistry.all() and serverDefaultGym() are read, so the snapshot is
        // built after that refresh.
        GymSelectionPolicy.refreshGyms();
        return new S2CGymListPayload(
            GymRegistry.all().stream()
                .sorted(Comparator.comparing(gym -> gym.name().toLowerCase(Locale.ROOT)))
                .toList(),
            GymSelectionPolicy.serverDefaultGym(),
            ServerPreferencesConfig.allowPlayerGymSelection(),
            canEditServerSettings(player),
            player != null && player.server.isSingleplayer()
        );
    }

    /**
     * True in singleplayer, or when the player's command source has permission level 2 or higher;
     * a null player gives false.
     */
    public static boolean canEditServerSettings(ServerPlayer player) {
        return player != null && (player.server.isSingleplayer() || player.createCommandSourceStack().hasPermission(2));
    }
}
