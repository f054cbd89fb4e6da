/*
 * Client-to-server request to change the server-wide allowed camera angles and zoom multiplier. It
 * is encoded as a varint-counted list of angle id strings followed by a double, capped at the
 * number of BattleCameraAngle constants. handle checks permission through
 * C2SRequestServerCameraSettingsPayload.canEdit and applies the parsed settings to
 * ServerPreferencesConfig. It then pushes a fresh snapshot to every online player.
 */
package com.nortevan.cobblemoncinematics.network.payload.config;

import com.nortevan.cobblemoncinematics.ServerPreferencesConfig;
import com.nortevan.cobblemoncinematics.camera.BattleCameraAngle;
import com.nortevan.cobblemoncinematics.network.ModNetworking;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record C2SUpdateServerCameraSettingsPayload(List<String> allowedCameraAngles, double zoomDistanceMultiplier) implements CustomPacketPayload {
    private static final int MAX_ANGLE_COUNT = BattleCameraAngle.values().length;

    public static final CustomPacketPayload.Type<C2SUpdateServerCameraSettingsPayload> TYPE =
            new CustomPacketPayload.Type<>(ModNetworking.id("c2s_update_server_camera_settings"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SUpdateServerCameraSettingsPayload> STREAM_CODEC = StreamCodec.of(
            C2SUpdateServerCameraSettingsPayload::write,
            C2SUpdateServerCameraSettingsPayload::read
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void write(RegistryFriendlyByteBuf buf, C2SUpdateServerCameraSettingsPayload packet) {
        // A null list is encoded as zero angles, and longer lists are truncated to MAX_ANGLE_COUNT
        // without error.
        final List<String> angles = packet.allowedCameraAngles == null ? List.of() : packet.allowedCameraAngles;
        final int count = Math.min(angles.size(), MAX_ANGLE_COUNT);
        buf.writeVarInt(count);
        for (int index = 0; index < count; index++) {
            buf.writeUtf(angles.get(index), 64);
        }
        buf.writeDouble(packet.zoomDistanceMultiplier);
    }

    private static C2SUpdateServerCameraSettingsPayload read(RegistryFriendlyByteBuf buf) {
        final int count = buf.readVarInt();
        if (count < 0 || count > MAX_ANGLE_COUNT) {
            throw new IllegalArgumentException("Invalid camera angle count: " + count);
        }

        List<String> angles = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            angles.add(buf.readUtf(64));
        }

        return new C2SUpdateServerCameraSettingsPayload(angles, buf.readDouble());
    }

    public void handle(ServerPlayer player) {
        // A refused edit still gets a reply: the sender is sent the current, unchanged settings,
        // with canEdit false.
        if (!C2SRequestServerCameraSettingsPayload.canEdit(player)) {
            if (player != null) {
                ModNetworking.sendToPlayer(player, C2SRequestServerCameraSettingsPayload.snapshotFor(player));
            }
            return;
        }

        // Unknown ids are dropped and duplicates collapse in the EnumSet, so [valid id, "bogus",
        // same valid id] yields a one-element set; an empty or null list yields an empty set,
        // which is still applied.
        final EnumSet<BattleCameraAngle> parsed = EnumSet.noneOf(BattleCameraAngle.class);
        if (this.allowedCameraAngles != null) {
            for (String angleId : this.allowedCameraAngles) {
                BattleCameraAngle.fromId(angleId).ifPresent(parsed::add);
            }
        }

        ServerPreferencesConfig.updateCameraSettings(parsed, this.zoomDistanceMultiplier);

        // Each player gets a separately built snapshot because canEdit and the singleplayer flag
        // are computed per recipient.
        for (ServerPlayer onlinePlayer : player.server.getPlayerList().getPlayers()) {
            ModNetworking.sendToPlayer(onlinePlayer, C2SRequestServerCameraSettingsPayload.snapshotFor(onlinePlayer));
        }
    }
}
