/* Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket (not served here): a mod payload the server sends. */
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener handler) {
        handler.handleCustomPayload(this);
    }

    @Override
    public String toString() {
        return "CustomPayload[" + payload + "]";
    }
}
