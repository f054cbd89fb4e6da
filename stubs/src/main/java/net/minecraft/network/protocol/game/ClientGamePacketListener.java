/* Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientGamePacketListener (not served here): the client's handlers for the packets the server sends. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleSetCamera(ClientboundSetCameraPacket packet);

    void handleSoundEvent(ClientboundSoundPacket packet);

    void handleParticleEvent(ClientboundLevelParticlesPacket packet);

    void handleSystemChat(ClientboundSystemChatPacket packet);

    void handleCustomPayload(ClientboundCustomPayloadPacket packet);
}
