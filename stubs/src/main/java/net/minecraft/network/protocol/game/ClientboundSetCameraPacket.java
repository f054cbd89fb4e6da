/* Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientboundSetCameraPacket (not served here): view through an entity. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientboundSetCameraPacket implements Packet<ClientGamePacketListener> {
    private final int cameraId;

    public ClientboundSetCameraPacket(Entity camera) {
        this.cameraId = camera.getId();
    }

    public Entity getEntity(Level level) {
        return level.getEntity(cameraId);
    }

    @Override
    public void handle(ClientGamePacketListener handler) {
        handler.handleSetCamera(this);
    }

    @Override
    public String toString() {
        return "SetCamera[entity " + cameraId + "]";
    }
}
