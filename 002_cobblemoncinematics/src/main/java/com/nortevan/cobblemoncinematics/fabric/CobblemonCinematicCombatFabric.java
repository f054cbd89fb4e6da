/*
 * Fabric server-side entry point: it sets up registries and common networking, runs the shared
 * init with the client flag false, and wires Fabric lifecycle, command, tick and connection events
 * to the shared handlers. The platform's current server is set when the server starts and cleared
 * when it stops. On join, the server decides whether its preference policy is enforced and sends
 * that policy to remote players. On disconnect, it drops the leaving player's stored preferences.
 */
package com.nortevan.cobblemoncinematics.fabric;

import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;
import com.nortevan.cobblemoncinematics.ServerPreferencesConfig;
import com.nortevan.cobblemoncinematics.camera.CameraEngine;
import com.nortevan.cobblemoncinematics.command.ScreenCommands;
import com.nortevan.cobblemoncinematics.common.DelayedTaskHandler;
import com.nortevan.cobblemoncinematics.common.loading.ServerLoader;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.config.S2CServerPreferencesPayload;
import com.nortevan.cobblemoncinematics.preferences.ServerPreferenceStore;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

public final class CobblemonCinematicCombatFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        FabricRegistries.register();
        FabricNetworking.registerCommon();
        // The false flag selects the server-side path of the shared init, the counterpart of the
        // client entry point's true.
        CobblemonCinematicCombat.init(FabricPlatform.INSTANCE, false);
        FabricServerHooks.register();

        // --- Lifecycle ---
        ServerLifecycleEvents.SERVER_STARTED.register(FabricPlatform.INSTANCE::setCurrentServer);
        // Clearing the server to null on stop means code that reads the current server sees none
        // between sessions.
        ServerLifecycleEvents.SERVER_STOPPED.register(server ->
                FabricPlatform.INSTANCE.setCurrentServer(null));

        // --- Commands ---
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                CobblemonCinematicCombat.registerCommands(dispatcher));

        // --- Server ticks ---
        ServerTickEvents.START_SERVER_TICK.register(ServerLoader::tick);
        // Within each end-of-tick hook, delayed tasks run before screen commands, so a task queued
        // earlier is handled before the screen commands tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            DelayedTaskHandler.tick();
            ScreenCommands.tick(server);
        });
        // This hook fires once for each world per server tick, so the camera engine ticks per
        // world, not once per server.
        ServerTickEvents.END_WORLD_TICK.register(CameraEngine::tickLevel);

        // --- Player connection ---
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.field_14140;
            FabricServerHooks.onPlayerJoin(player);
            boolean singleplayer = server.method_3724();
            // The enforcement flag is a single global value reset on every join: a singleplayer
            // join turns it off and a remote join turns it on.
            ServerPreferenceStore.setServerPolicyEnforced(!singleplayer);
            // Only remote servers push their preference policy to joining players.
            if (!singleplayer) {
                // The joining player gets a snapshot of the current server preferences config,
                // taken at join time.
                ModNetworking.sendToPlayer(player, new S2CServerPreferencesPayload(ServerPreferencesConfig.snapshot()));
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            FabricServerHooks.onPlayerDisconnect(handler.field_14140);
            // Removing the entry keyed by the player's id keeps the store from keeping preferences
            // for players who have left.
            ServerPreferenceStore.remove(handler.field_14140.method_5667());
        });
    }
}
