/* Stand-in for NeoForge 1.21.1's net.neoforged.neoforge.network.PacketDistributor (not served here): sends payloads through the registered codecs to the other side. */
package net.neoforged.neoforge.network;

import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** To the player's client, through its connection: each payload as decoded from its bytes, in a custom payload packet. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.connection.send(new ClientboundCustomPayloadPacket(NetworkRegistry.TO_CLIENT.roundTrip(payload, player.server.registryAccess())));
        for (CustomPacketPayload more : payloads) {
            player.connection.send(new ClientboundCustomPayloadPacket(NetworkRegistry.TO_CLIENT.roundTrip(more, player.server.registryAccess())));
        }
    }

    /** To the server the client plays on (the integrated one): on its next tick its handlers get each payload as decoded from its bytes. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        MinecraftServer server = client.getSingleplayerServer();
        if (client.player == null || server == null) {
            throw new IllegalStateException("Cannot send serverbound payloads on the client without a connection");
        }
        ServerPlayer player = server.getPlayerList().getPlayer(client.player.getUUID());
        if (player == null) {
            return;
        }
        for (CustomPacketPayload each : Stream.concat(Stream.of(payload), Stream.of(payloads)).toList()) {
            CustomPacketPayload received = NetworkRegistry.TO_SERVER.roundTrip(each, server.registryAccess());
            server.execute(() -> {
                player.connection.received(received);
                NetworkRegistry.TO_SERVER.handle(received, player, server::execute);
            });
        }
    }
}
