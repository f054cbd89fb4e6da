/* Stand-in for Minecraft 1.21.1's net.minecraft.server.network.ServerGamePacketListenerImpl (not served here): a player's connection; keeps what is sent and notes the mod payloads received. */
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();
    private final List<CustomPacketPayload> received = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** Packets sent so far and not yet taken by the host (oldest first); taking them clears the list. */
    public List<Packet<?>> takeSentPackets() {
        List<Packet<?>> taken = new ArrayList<>(sent);
        sent.clear();
        return taken;
    }

    /** Notes a mod payload from the player's client as the server's handlers get it (the host prints these). */
    public void received(CustomPacketPayload payload) {
        received.add(payload);
    }

    public List<CustomPacketPayload> takeReceivedPayloads() {
        List<CustomPacketPayload> taken = new ArrayList<>(received);
        received.clear();
        return taken;
    }
}
