/*
 * Defines a server-to-client packet that reports a battle's weather change. It carries the battle
 * id, a weather type number, a center point, a radius and a horizontal direction. The stream codec
 * writes these fields in one fixed order and reads them back in that same order to rebuild the
 * record, so both sides must agree on the layout.
 */
package com.nortevan.cobblemoncinematics.network.payload.weather;

import com.nortevan.cobblemoncinematics.network.ModNetworking;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record S2CWeatherChangePayload(
        UUID battleId,
        int weatherTypeId,
        double centerX,
        double centerY,
        double centerZ,
        double radius,
        double directionX,
        double directionZ
) implements CustomPacketPayload {

    /**
     * The type id sits under the mod's networking namespace, and type() returns it so the
     * networking layer can route this payload to its codec.
     */
    public static final Type<S2CWeatherChangePayload> TYPE =
            new Type<>(ModNetworking.id("s2c_weather_change"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CWeatherChangePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        // The write order must match the read order in the decoder lambda below.
                        // The weather type is written as a VarInt, so ids 0 to 127 take one byte,
                        // while each of the six doubles takes eight bytes.
                        buf.writeUUID(payload.battleId());
                        buf.writeVarInt(payload.weatherTypeId());
                        buf.writeDouble(payload.centerX());
                        buf.writeDouble(payload.centerY());
                        buf.writeDouble(payload.centerZ());
                        buf.writeDouble(payload.radius());
                        buf.writeDouble(payload.directionX());
                        buf.writeDouble(payload.directionZ());
                    },
                    buf -> new S2CWeatherChangePayload(
                            buf.readUUID(),
                            buf.readVarInt(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
