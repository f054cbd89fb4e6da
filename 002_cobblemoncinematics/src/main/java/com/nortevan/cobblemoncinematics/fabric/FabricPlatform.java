/*
 * Fabric side of the platform interface, held in one enum constant: it finds the game directory
 * through the Fabric loader, sends payloads to a player or to the server through Fabric
 * networking, and hands out the server reference it holds. That reference stays null until code in
 * this package calls setCurrentServer.
 */
package com.nortevan.cobblemoncinematics.fabric;

import com.nortevan.cobblemoncinematics.platform.CobblemonCinematicPlatform;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric implementation of {@link CobblemonCinematicPlatform}.
 */
public enum FabricPlatform implements CobblemonCinematicPlatform {

    INSTANCE;

    /**
     * Volatile, so a server set on one thread is seen by readers on any other thread without extra
     * locking.
     */
    private volatile MinecraftServer currentServer;

    @Override
    public Path gameDir() {
        return FabricLoader.getInstance().getGameDir();
    }

    @Override
    public MinecraftServer currentServer() {
        return this.currentServer;
    }

    @Override
    public void sendToPlayer(class_3222 player, class_8710 payload) {
        ServerPlayNetworking.send(player, payload);
    }

    @Override
    public void sendToServer(class_8710 payload) {
        ClientPlayNetworking.send(payload);
    }

    void setCurrentServer(MinecraftServer server) {
        this.currentServer = server;
    }
}
