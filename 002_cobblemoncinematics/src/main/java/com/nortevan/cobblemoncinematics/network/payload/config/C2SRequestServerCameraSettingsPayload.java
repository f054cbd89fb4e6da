/*
 * Client-to-server request with an empty body, answered by sending the requesting player an
 * S2CServerCameraSettingsPayload snapshot. snapshotFor and canEdit are static so the server
 * settings update handler can reuse them to build its replies.
 */
package com.nortevan.cobblemoncinematics.network.payload.config;

import com.nortevan.cobblemoncinematics.ServerPreferencesConfig;
import com.nortevan.cobblemoncinematics.camera.BattleCameraAngle;
import com.nortevan.cobblemoncinematics.network.ModNetworking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record C2SRequestServerCameraSettingsPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2SRequestServerCameraSettingsPayload> TYPE =
            new CustomPacketPayload.Type<>(ModNetworking.id("c2s_request_server_camera_settings"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestServerCameraSettingsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
            },
            buf -> new C2SRequestServerCameraSettingsPayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(final ServerPlayer player) {
        if (player == null) {
            return;
        }

        ModNetworking.sendToPlayer(player, snapshotFor(player));
    }

    /**
     * Allowed angles are sent as their string ids. The final flag is true only in singleplayer,
     * and a null player gives false for both canEdit and that flag.
     */
    public static S2CServerCameraSettingsPayload snapshotFor(final ServerPlayer player) {
        return new S2CServerCameraSettingsPayload(
                ServerPreferencesConfig.allowedCameraAngles().stream()
                        .map(BattleCameraAngle::id)
                        .toList(),
                ServerPreferencesConfig.cameraZoomDistanceMultiplier(),
                canEdit(player),
                player != null && player.server.isSingleplayer()
        );
    }

    /**
     * Editing requires a non-singleplayer server and permission level 2, so in singleplayer this
     * is always false, even for the host.
     */
    public static boolean canEdit(final ServerPlayer player) {
        return player != null
                && !player.server.isSingleplayer()
                && player.createCommandSourceStack().hasPermission(2);
    }
}
