/*
 * Server-to-client payload that switches split-screen viewing on or off and names the entity ids
 * for the left and right halves. The codec writes a boolean followed by two fixed four-byte ints.
 * handleClient stores the three values in SplitScreenState and copies enabled into
 * ClientCameraState as the watching flag.
 */
package com.nortevan.cobblemoncinematics.network.payload.camera;

import com.nortevan.cobblemoncinematics.client.ClientCameraState;
import com.nortevan.cobblemoncinematics.client.SplitScreenState;
import com.nortevan.cobblemoncinematics.network.ModNetworking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record S2CSplitScreenPayload(boolean enabled, int leftEntityId, int rightEntityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CSplitScreenPayload> TYPE =
            new CustomPacketPayload.Type<>(ModNetworking.id("s2c_split_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CSplitScreenPayload> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBoolean(packet.enabled());
                buf.writeInt(packet.leftEntityId());
                buf.writeInt(packet.rightEntityId());
            },
            buf -> new S2CSplitScreenPayload(buf.readBoolean(), buf.readInt(), buf.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handleClient() {
        SplitScreenState.setSplitScreen(this.enabled, this.leftEntityId, this.rightEntityId);
        ClientCameraState.setWatchingCamera(this.enabled);
    }
}
