/*
 * NeoForge entry point that connects the shared mod logic to the loader's event buses. The
 * constructor runs once at mod load. It initialises the common code with this platform and a
 * client/server flag, then registers content and network payloads on the mod bus. It then hooks
 * the game bus so commands are registered, each level's post-tick drives the camera engine, and
 * each server post-tick advances loading, delayed tasks and screen commands.
 */
package com.nortevan.cobblemoncinematics.neoforge;

import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;
import com.nortevan.cobblemoncinematics.camera.CameraEngine;
import com.nortevan.cobblemoncinematics.command.ScreenCommands;
import com.nortevan.cobblemoncinematics.common.DelayedTaskHandler;
import com.nortevan.cobblemoncinematics.common.loading.ServerLoader;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod("cobblemoncinematiccombat")
public final class CobblemonCinematicCombatNeoForge {

    public CobblemonCinematicCombatNeoForge(IEventBus modEventBus, ModContainer modContainer) {
        // The second argument is true only on a physical client, so shared code can skip
        // client-only setup on dedicated servers.
        CobblemonCinematicCombat.init(NeoForgePlatform.INSTANCE,
            FMLEnvironment.dist == Dist.CLIENT);
        NeoForgeRegistries.register(modEventBus);
        modEventBus.addListener(NeoForgeNetworking::onRegisterPayloads);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        // Fires once per level after that level has ticked, so the camera engine is updated per
        // world.
        NeoForge.EVENT_BUS.addListener((LevelTickEvent.Post event) -> CameraEngine.tickLevel(event.getLevel()));
        NeoForge.EVENT_BUS.addListener(
            (ServerTickEvent.Post event) -> ServerLoader.tick(event.getServer()));
        // Delayed tasks run before screen commands within the same server tick, so a task queued
        // earlier is processed before screen state is updated.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
            DelayedTaskHandler.tick();
            ScreenCommands.tick(event.getServer());
        });
    }

    /**
     * Forwards the Brigadier dispatcher so command definitions stay in the shared code.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        CobblemonCinematicCombat.registerCommands(event.getDispatcher());
    }
}
