/* Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer (not served here): a player on the server, with its connection. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.Set;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.Entity;
import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, level.getSharedSpawnPos(), 0.0F, gameProfile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.of(), yRot, xRot);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        connection.send(new ClientboundSystemChatPacket(message, actionBar));
    }

    @Override
    public void sendSystemMessage(Component message) {
        // This always sends the message, whereas the real player drops system messages that its
        // chat visibility setting hides.
        displayClientMessage(message, false);
    }

    public int getPermissionLevel() {
        return server.getPlayerList().getPermissionLevel(getGameProfile());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), getPermissionLevel(), server, this);
    }

    private Entity camera;

    public Entity getCamera() {
        return camera == null ? this : camera;
    }

    /** Views through another entity (null: itself); a change moves the player there and tells its client. */
    public void setCamera(Entity entityToSpectate) {
        Entity previous = getCamera();
        camera = entityToSpectate == null ? this : entityToSpectate;
        if (previous != camera) {
            if (camera.level() instanceof ServerLevel serverLevel) {
                teleportTo(serverLevel, camera.getX(), camera.getY(), camera.getZ(), getYRot(), getXRot());
            }
            if (connection != null) {
                connection.send(new ClientboundSetCameraPacket(camera));
            }
        }
    }
}
