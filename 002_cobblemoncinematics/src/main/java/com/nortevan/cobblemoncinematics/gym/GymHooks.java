/*
 * Server-side game event handlers for the gym void dimension. On each server tick they advance
 * teleport sessions and then gym plots. They cancel a player's attacks, block breaking and
 * placing, and block and entity interactions while that player is in the void. They also keep plot
 * state consistent across logins, logouts and server start. Plot activity is read from the shared
 * GymRepository, and closing a plot is handed to GymEngine.forceClosePlot.
 */
package com.nortevan.cobblemoncinematics.gym;

import com.nortevan.cobblemoncinematics.gym.data.GymRepository;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The annotation makes NeoForge subscribe each annotated static method here on the game event bus
 * for this mod id; register() only forwards to GymBattleTeleportHooks.registerEvents and is not
 * needed for these handlers.
 */
@EventBusSubscriber(modid = "cobblemoncinematiccombat")
public final class GymHooks {
    private GymHooks() {}

    public static void register() {
        // Register gym battle teleport hooks.
        GymBattleTeleportHooks.registerEvents();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Advance gym teleport sessions.
        var server = event.getServer();
        // Teleport sessions are advanced before plots within the same Post tick, so plot logic
        // runs after any teleport state changes made this tick.
        GymBattleTeleportHooks.serverTick(server);

        // Tick gym plots.
        GymEngine.serverTick(server);
    }

    // Prevent attacks / removals / interactions in the gym void world.
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Cancelling stops the attack; players outside the void, and any entity that is not a
        // ServerPlayer (such as the client-side player when the event fires on the client), fall
        // through untouched.
        if (!isPlayerInGymVoid(event.getEntity())) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!isPlayerInGymVoid(event.getEntity())) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!isPlayerInGymVoid(event.getEntity())) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        if (!isPlayerInGymVoid(event.getEntity())) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onInteractEntitySpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!isPlayerInGymVoid(event.getEntity())) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBreakBlock(BlockEvent.BreakEvent event) {
        // BreakEvent exposes the breaker through getPlayer rather than getEntity.
        if (!isPlayerInGymVoid(event.getPlayer())) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        // The placer can be a non-player entity or null; isPlayerInGymVoid returns false for both,
        // so such placements are not cancelled.
        if (!isPlayerInGymVoid(event.getEntity())) return;
        event.setCanceled(true);
    }

    // Login safety net: a player logging in inside the gym void either closes the active plot
    // they are standing in, or is sent back to their last vanilla location.
    @SubscribeEvent
    public static void onPlayerLoginInGymVoid(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players who are in the void at login are handled; everyone else is ignored.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.level().dimension() != GymEngine.GYM_VOID) return;

        // Look up the plot by current location.
        try {
            // The plot is found from the block the player stands on; if that plot is active the
            // whole plot is closed, otherwise the player is moved out of the void.
            int idx = GymEngine.getPlotIndexAt(sp.blockPosition());
            if (GymRepository.get(sp.server).isPlotActive(idx)) {
                GymEngine.forceClosePlot(sp.server, idx, true);
            } else {
                GymTeleport.exitToLastVanillaOrSpawn(sp);
            }
        } catch (Exception ignored) {
            // Any exception while locating or closing the plot still ends with an attempt to move
            // the player out of the void.
            GymTeleport.exitToLastVanillaOrSpawn(sp);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Keep tracking their last vanilla location.
        if (sp.level().dimension() != com.nortevan.cobblemoncinematics.gym.GymEngine.GYM_VOID) {
            // Recorded at logout so a later exit from the void can return the player here;
            // updateLastVanillaLocation stores nothing for non-vanilla dimensions.
            com.nortevan.cobblemoncinematics.gym.data.GymRepository.get(sp.server).updateLastVanillaLocation(sp);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        MinecraftServer server = sp.server;
        // Without a server there is no repository to consult.
        if (server == null) return;

        // If they disconnect inside an active plot, close it.
        if (sp.level().dimension() != com.nortevan.cobblemoncinematics.gym.GymEngine.GYM_VOID) return;

        // Both logout handlers run for the same event, but this one acts only when the player
        // leaves from the void and the other only when they leave from elsewhere, so they never
        // both act.
        int idx = com.nortevan.cobblemoncinematics.gym.GymEngine.getPlotIndexAt(sp.blockPosition());
        if (com.nortevan.cobblemoncinematics.gym.data.GymRepository.get(server).isPlotActive(idx)) {
            com.nortevan.cobblemoncinematics.gym.GymEngine.forceClosePlot(server, idx, true);
        }
    }

    @SubscribeEvent
    public static void onServerLoad(ServerStartedEvent event) {
        var server = event.getServer();
        var data = GymRepository.get(server);
        // Ensure no plots remain active after restart.
        for (int idx : data.getActivePlotsSnapshot()) {
            // Active flags are persisted, so plots left open at shutdown are closed here in
            // ascending index order, passing false as the third argument where the login and
            // logout paths pass true.
            com.nortevan.cobblemoncinematics.gym.GymEngine.forceClosePlot(server, idx, false);
        }
    }

    private static boolean isPlayerInGymVoid(Entity e) {
        // A null entity or a non-ServerPlayer fails the instanceof check and yields false.
        return e instanceof ServerPlayer sp && sp.level().dimension() == GymEngine.GYM_VOID;
    }
}
