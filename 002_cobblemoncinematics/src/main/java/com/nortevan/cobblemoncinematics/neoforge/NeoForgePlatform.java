/*
 * Implements the mod's loader-neutral platform interface with NeoForge calls. The game directory
 * comes from FML paths and the running server from the lifecycle hooks, and PacketDistributor
 * sends payloads in either direction.
 */
package com.nortevan.cobblemoncinematics.neoforge;

import com.nortevan.cobblemoncinematics.platform.CobblemonCinematicPlatform;

import java.nio.file.Path;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * NeoForge implementation of {@link CobblemonCinematicPlatform}.
 */
public enum NeoForgePlatform implements CobblemonCinematicPlatform {

    /**
     * The enum holds no state, so each method just forwards to NeoForge.
     */
    INSTANCE;

    @Override
    public Path gameDir() {
        return FMLPaths.GAMEDIR.get();
    }

    @Override
    public MinecraftServer currentServer() {
        // This is null while NeoForge tracks no running server.
        return ServerLifecycleHooks.getCurrentServer();
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }
}
