/* Stand-in for Fabric API's payload type registry implementation (not served here): encodes a payload with its registered codec into a byte buffer and decodes it back. */
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class PayloadTypeRegistryImpl implements PayloadTypeRegistry<RegistryFriendlyByteBuf> {
    public static final PayloadTypeRegistryImpl PLAY_C2S = new PayloadTypeRegistryImpl("c2s");
    public static final PayloadTypeRegistryImpl PLAY_S2C = new PayloadTypeRegistryImpl("s2c");

    private final String direction;
    private final Map<ResourceLocation, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> codecs = new HashMap<>();

    private PayloadTypeRegistryImpl(String direction) {
        this.direction = direction;
    }

    @Override
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> id, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + id.id() + " is already registered (" + direction + ")");
        }
    }

    /** The payload written by its codec: the type id, then the payload's own bytes. */
    @SuppressWarnings("unchecked")
    private RegistryFriendlyByteBuf encode(CustomPacketPayload payload, RegistryAccess registryAccess) {
        ResourceLocation id = payload.type().id();
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered (" + direction + ")");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        buf.writeResourceLocation(id);
        codec.encode(buf, payload);
        return buf;
    }

    /** The payload as the other side reads it: encoded into a byte buffer and decoded from it. */
    public CustomPacketPayload roundTrip(CustomPacketPayload payload, RegistryAccess registryAccess) {
        return decode(encode(payload, registryAccess));
    }

    /** Reads back what encode wrote. */
    private CustomPacketPayload decode(RegistryFriendlyByteBuf buf) {
        ResourceLocation id = buf.readResourceLocation();
        StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec = codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered (" + direction + ")");
        }
        CustomPacketPayload payload = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        }
        return payload;
    }
}
