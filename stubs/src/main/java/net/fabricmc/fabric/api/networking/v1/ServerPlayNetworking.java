/* Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking (not served here): server payload receivers; sending encodes the payload into bytes and queues what the client decodes on the player's connection. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ServerPlayNetworking {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerPlayNetworking");
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Sends through the player's connection: the payload as decoded from its bytes, in a custom payload packet. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(new ClientboundCustomPayloadPacket(PayloadTypeRegistryImpl.PLAY_S2C.roundTrip(payload, player.server.registryAccess())));
    }

    /** The server side of the connection: runs the receiver of a payload the player's client sent. */
    @SuppressWarnings("unchecked")
    public static void handle(ServerPlayer player, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler == null) {
            LOGGER.warn("No server receiver for {}", payload.type().id());
            return;
        }
        handler.receive(payload, new ContextImpl(player.server, player, response -> send(player, response)));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();

        PacketSender responseSender();
    }

    private record ContextImpl(MinecraftServer server, ServerPlayer player, PacketSender responseSender) implements Context {
    }
}
