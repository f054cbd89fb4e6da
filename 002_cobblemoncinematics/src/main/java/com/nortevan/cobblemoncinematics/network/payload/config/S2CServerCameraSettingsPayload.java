/*
 * Server-to-client snapshot of the server camera settings: allowed angle ids, the zoom multiplier,
 * whether the recipient may edit them, and a flag that snapshotFor sets only in singleplayer. It
 * is sent on request and after an accepted edit. handleClient passes the fields through reflection
 * to a client hook method.
 */
package com.nortevan.cobblemoncinematics.network.payload.config;

import com.nortevan.cobblemoncinematics.camera.BattleCameraAngle;
import com.nortevan.cobblemoncinematics.network.ModNetworking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record S2CServerCameraSettingsPayload(
        List<String> allowedCameraAngles,
        double zoomDistanceMultiplier,
        boolean canEdit,
        boolean useClientSettings
) implements CustomPacketPayload {
    private static final int MAX_ANGLE_COUNT = BattleCameraAngle.values().length;

    public static final CustomPacketPayload.Type<S2CServerCameraSettingsPayload> TYPE =
            new CustomPacketPayload.Type<>(ModNetworking.id("s2c_server_camera_settings"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CServerCameraSettingsPayload> STREAM_CODEC = StreamCodec.of(
            S2CServerCameraSettingsPayload::write,
            S2CServerCameraSettingsPayload::read
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Wire order is: varint count, up to MAX_ANGLE_COUNT strings of at most 64 characters, the
     * double, then canEdit and useClientSettings. read must consume the fields in the same order.
     */
    private static void write(RegistryFriendlyByteBuf buf, S2CServerCameraSettingsPayload packet) {
        final List<String> angles = packet.allowedCameraAngles == null ? List.of() : packet.allowedCameraAngles;
        final int count = Math.min(angles.size(), MAX_ANGLE_COUNT);
        buf.writeVarInt(count);
        for (int index = 0; index < count; index++) {
            buf.writeUtf(angles.get(index), 64);
        }
        buf.writeDouble(packet.zoomDistanceMultiplier);
        buf.writeBoolean(packet.canEdit);
        buf.writeBoolean(packet.useClientSettings);
    }

    private static S2CServerCameraSettingsPayload read(RegistryFriendlyByteBuf buf) {
        final int count = buf.readVarInt();
        if (count < 0 || count > MAX_ANGLE_COUNT) {
            throw new IllegalArgumentException("Invalid camera angle count: " + count);
        }

        List<String> angles = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            angles.add(buf.readUtf(64));
        }

        // Arguments are evaluated left to right, so the first readBoolean fills canEdit and the
        // second fills useClientSettings; reordering them would exchange the flags without any
        // error.
        return new S2CServerCameraSettingsPayload(angles, buf.readDouble(), buf.readBoolean(), buf.readBoolean());
    }

    public void handleClient() {
        try {
            final Class<?> hooks = Class.forName("com.nortevan.cobblemoncinematics.client.ClientPayloadHooks");
            // The lookup uses primitive double and boolean classes, so it must match the hook's
            // declared signature exactly; a mismatch or missing class throws, the exception is
            // ignored, and nothing reaches the client.
            hooks.getMethod("cacheServerCameraSettings", List.class, double.class, boolean.class, boolean.class)
                    .invoke(null, allowedCameraAngles, zoomDistanceMultiplier, canEdit, useClientSettings);
        } catch (final Throwable ignored) {
        }
    }
}
