/*
 * Declares what the mod needs from its loader: the game directory, the running server, and sending
 * packets in each direction. getPlayer builds on currentServer and returns null when no server is
 * running.
 */
package com.nortevan.cobblemoncinematics.platform;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public interface CobblemonCinematicPlatform {
    Path gameDir();

    MinecraftServer currentServer();

    void sendToPlayer(ServerPlayer player, CustomPacketPayload packet);

    void sendToServer(CustomPacketPayload packet);

    default ServerPlayer getPlayer(UUID playerId) {
        MinecraftServer server = currentServer();
        return server == null ? null : server.getPlayerList().getPlayer(playerId);
    }
}
