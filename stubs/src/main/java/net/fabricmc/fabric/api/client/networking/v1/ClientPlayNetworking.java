/* Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking (not served here): client payload receivers; sending encodes the payload into bytes that the integrated server decodes. */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Sends to the server the client is connected to (the integrated one): on its next tick its receiver gets the payload as decoded from its bytes. */
    public static void send(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        MinecraftServer server = client.getSingleplayerServer();
        if (client.player == null || server == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        CustomPacketPayload received = PayloadTypeRegistryImpl.PLAY_C2S.roundTrip(payload, server.registryAccess());
        ServerPlayer player = server.getPlayerList().getPlayer(client.player.getUUID());
        if (player != null) {
            server.execute(() -> {
                player.connection.received(received);
                ServerPlayNetworking.handle(player, received);
            });
        }
    }

    /** The client side of the connection: runs the receiver of a payload the server sent; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static boolean handle(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler == null) {
            return false;
        }
        Minecraft client = Minecraft.getInstance();
        handler.receive(payload, new ContextImpl(client, client.player, ClientPlayNetworking::send));
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        LocalPlayer player();

        PacketSender responseSender();
    }

    private record ContextImpl(Minecraft client, LocalPlayer player, PacketSender responseSender) implements Context {
    }
}
