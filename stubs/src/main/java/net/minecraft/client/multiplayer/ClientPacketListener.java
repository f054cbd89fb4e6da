/* Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientPacketListener (not served here): the client's end of its connection; handles what the server sends, mod payloads going to Fabric's or NeoForge's receivers. */
package net.minecraft.client.multiplayer;

import java.util.Random;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientPacketListener implements ClientGamePacketListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientPacketListener.class);

    private final Minecraft minecraft;
    private final Random random = new Random();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Unlike Minecraft, no handler here first moves itself onto the client thread; each runs on
     * whatever thread calls it.
     */
    @Override
    public void handleSetCamera(ClientboundSetCameraPacket packet) {
        Entity entity = minecraft.level == null ? null : packet.getEntity(minecraft.level);
        if (entity != null) {
            minecraft.setCameraEntity(entity);
        }
    }

    @Override
    public void handleSoundEvent(ClientboundSoundPacket packet) {
        if (minecraft.level != null) {
            minecraft.level.playSeededSound(minecraft.player, packet.getX(), packet.getY(), packet.getZ(), packet.getSound(),
                    packet.getSource(), packet.getVolume(), packet.getPitch(), packet.getSeed());
        }
    }

    /**
     * Unlike Minecraft, a failure while spawning a particle is not caught and logged here; it goes
     * up to the caller.
     */
    @Override
    public void handleParticleEvent(ClientboundLevelParticlesPacket packet) {
        if (minecraft.level == null) {
            return;
        }
        if (packet.count() == 0) {
            minecraft.level.addParticle(packet.particle(), packet.x(), packet.y(), packet.z(),
                    packet.maxSpeed() * packet.xDist(), packet.maxSpeed() * packet.yDist(), packet.maxSpeed() * packet.zDist());
            return;
        }
        for (int i = 0; i < packet.count(); i++) {
            minecraft.level.addParticle(packet.particle(),
                    packet.x() + random.nextGaussian() * packet.xDist(),
                    packet.y() + random.nextGaussian() * packet.yDist(),
                    packet.z() + random.nextGaussian() * packet.zDist(),
                    random.nextGaussian() * packet.maxSpeed(), random.nextGaussian() * packet.maxSpeed(), random.nextGaussian() * packet.maxSpeed());
        }
    }

    /**
     * Minecraft passes this through its chat listener, not straight to the HUD as done here.
     */
    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        if (packet.overlay()) {
            minecraft.gui.setOverlayMessage(packet.content(), false);
        } else {
            minecraft.gui.getChat().addMessage(packet.content());
        }
    }

    /** A mod payload goes to the receiver registered for its type, through Fabric's networking or NeoForge's. */
    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        if (!ClientPlayNetworking.handle(packet.payload())
                && !NetworkRegistry.TO_CLIENT.handle(packet.payload(), minecraft.player, minecraft::execute)) {
            LOGGER.warn("Unknown custom packet payload: {}", packet.payload().type().id());
        }
    }
}
