/*
 * Client-to-server payload carrying the player's CinematicPreferences, a selected gym name, a list
 * of camera angle ids and a zoom multiplier. On the wire the order is: preferences, gym string,
 * varint count, each angle string, then the double. read consumes fields in exactly that order.
 * The angle list length is bounded by the number of BattleCameraAngle constants on both sides.
 */
package com.nortevan.cobblemoncinematics.network.payload.config;

import com.nortevan.cobblemoncinematics.camera.BattleCameraAngle;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.preferences.CinematicPreferences;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record C2SUpdatePreferencesPayload(
        CinematicPreferences preferences,
        String selectedGym,
        List<String> allowedCameraAngles,
        double cameraZoomDistanceMultiplier
) implements CustomPacketPayload {
    /**
     * The writer truncates to this bound and the reader rejects anything above it; with four
     * constants, for example, a five-element list sends only its first four ids.
     */
    private static final int MAX_ANGLE_COUNT = BattleCameraAngle.values().length;

    public static final CustomPacketPayload.Type<C2SUpdatePreferencesPayload> TYPE =
            new CustomPacketPayload.Type<>(ModNetworking.id("c2s_update_preferences"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SUpdatePreferencesPayload> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                packet.preferences().writeTo(buf);
                // A null gym is sent as the empty string, so the reader never produces null here;
                // a name longer than 128 characters makes the write fail.
                buf.writeUtf(packet.selectedGym() == null ? "" : packet.selectedGym(), 128);
                final List<String> angles = packet.allowedCameraAngles() == null ? List.of() : packet.allowedCameraAngles();
                final int count = Math.min(angles.size(), MAX_ANGLE_COUNT);
                buf.writeVarInt(count);
                for (int index = 0; index < count; index++) {
                    buf.writeUtf(angles.get(index), 64);
                }
                buf.writeDouble(packet.cameraZoomDistanceMultiplier());
            },
            C2SUpdatePreferencesPayload::read
    );

    private static C2SUpdatePreferencesPayload read(final RegistryFriendlyByteBuf buf) {
        final CinematicPreferences preferences = CinematicPreferences.readFrom(buf);
        final String selectedGym = buf.readUtf(128);
        final int count = buf.readVarInt();
        // A negative or oversized count aborts decoding before any list is allocated or strings
        // are read.
        if (count < 0 || count > MAX_ANGLE_COUNT) {
            throw new IllegalArgumentException("Invalid camera angle count: " + count);
        }
        final List<String> angles = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            angles.add(buf.readUtf(64));
        }
        return new C2SUpdatePreferencesPayload(preferences, selectedGym, angles, buf.readDouble());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
