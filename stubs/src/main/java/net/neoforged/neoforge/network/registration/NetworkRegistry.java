/* Stand-in for NeoForge 1.21.1's net.neoforged.neoforge.network.registration.NetworkRegistry (not served here): per direction, the registered payloads; a payload is encoded into a byte buffer, decoded from it and handed to its handler on the other side. */
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public static final NetworkRegistry TO_SERVER = new NetworkRegistry("serverbound");
    public static final NetworkRegistry TO_CLIENT = new NetworkRegistry("clientbound");

    private final String direction;
    private final Map<ResourceLocation, Entry<?>> entries = new HashMap<>();

    private NetworkRegistry(String direction) {
        this.direction = direction;
    }

    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (entries.putIfAbsent(type.id(), new Entry<>(codec, handler)) != null) {
            throw new IllegalArgumentException("Payload " + type.id() + " is already registered (" + direction + ")");
        }
    }

    /** The payload as the other side reads it: encoded (type id, then its codec's bytes) into a byte buffer and decoded from it. */
    @SuppressWarnings("unchecked")
    public CustomPacketPayload roundTrip(CustomPacketPayload payload, RegistryAccess registryAccess) {
        Entry<CustomPacketPayload> entry = (Entry<CustomPacketPayload>) entries.get(payload.type().id());
        if (entry == null) {
            throw new IllegalArgumentException("Payload " + payload.type().id() + " is not registered (" + direction + ")");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        buf.writeResourceLocation(payload.type().id());
        entry.codec().encode(buf, payload);
        ResourceLocation id = buf.readResourceLocation();
        CustomPacketPayload decoded = ((Entry<CustomPacketPayload>) entries.get(id)).codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        }
        return decoded;
    }

    /** Hands a received payload to its handler (work runs through the given main-thread executor); false when none is registered. */
    @SuppressWarnings("unchecked")
    public boolean handle(CustomPacketPayload payload, Player receiver, Consumer<Runnable> mainThread) {
        Entry<CustomPacketPayload> entry = (Entry<CustomPacketPayload>) entries.get(payload.type().id());
        if (entry == null) {
            return false;
        }
        entry.handler().handle(payload, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                mainThread.accept(() -> {
                    task.run();
                    done.complete(null);
                });
                return done;
            }
        });
        return true;
    }
}
