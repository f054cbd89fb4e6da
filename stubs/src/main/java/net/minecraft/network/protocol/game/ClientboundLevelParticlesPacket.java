/* Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket (not served here): spawn particles. */
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

public record ClientboundLevelParticlesPacket(
        ParticleOptions particle, boolean overrideLimiter,
        double x, double y, double z,
        float xDist, float yDist, float zDist,
        float maxSpeed, int count
) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener handler) {
        handler.handleParticleEvent(this);
    }
}
