/*
 * Connects server-side Fabric events to the gym and structure-editor code. Registration hooks
 * server start to close plots still marked active and purge leftover editor text displays, each
 * server tick to the gym hooks and engine, each world tick to the editor display sync and particle
 * preview, and the five player interaction events to a check that cancels them for players in the
 * gym void dimension. The public join and disconnect handlers move players out of the void or
 * close their plot, and the disconnect handler always ends with the editor logout cleanup.
 */
package com.nortevan.cobblemoncinematics.fabric;

import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;
import com.nortevan.cobblemoncinematics.gym.GymBattleTeleportHooks;
import com.nortevan.cobblemoncinematics.gym.GymEngine;
import com.nortevan.cobblemoncinematics.gym.GymTeleport;
import com.nortevan.cobblemoncinematics.gym.data.GymRepository;
import com.nortevan.cobblemoncinematics.structureedit.EditorPoint;
import com.nortevan.cobblemoncinematics.structureedit.EditorTextDisplays;
import com.nortevan.cobblemoncinematics.structureedit.StructureEditorManager;
import com.nortevan.cobblemoncinematics.structureedit.StructureEditorSession;

import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

public final class FabricServerHooks {
    /**
     * Editor particles are sent only when the player's tick counter is a multiple of this, so one
     * tick in four, cutting preview packets to a quarter of the tick rate.
     */
    private static final int EDITOR_PARTICLE_THROTTLE_TICKS = 4;

    /**
     * Guarded by the synchronized register method so callbacks are attached once even if register
     * is called again.
     */
    private static boolean registered;

    private FabricServerHooks() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;

        ServerLifecycleEvents.SERVER_STARTED.register(FabricServerHooks::onServerStarted);
        // The battle teleport hooks run before the gym engine on every server tick; both get the
        // same server instance.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            GymBattleTeleportHooks.serverTick(server);
            GymEngine.serverTick(server);
        });
        ServerTickEvents.END_WORLD_TICK.register(FabricServerHooks::onEndWorldTick);

        // The first result cancels the action and the second lets other handlers and the game
        // carry on; the four callbacks share the same rule.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult)
                -> shouldBlockGymVoidInteraction(player)
                        ? class_1269.field_5814
                        : class_1269.field_5811);
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction)
                -> shouldBlockGymVoidInteraction(player)
                        ? class_1269.field_5814
                        : class_1269.field_5811);
        UseBlockCallback.EVENT.register((player, world, hand, hitResult)
                -> shouldBlockGymVoidInteraction(player)
                        ? class_1269.field_5814
                        : class_1269.field_5811);
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult)
                -> shouldBlockGymVoidInteraction(player)
                        ? class_1269.field_5814
                        : class_1269.field_5811);
        // This event expects true to let the break go ahead, so the check is negated.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity)
                -> !shouldBlockGymVoidInteraction(player));
    }

    /**
     * A player who joins inside the gym void either triggers a forced close of the active plot
     * under their block position or, if that plot is inactive, is sent to their last saved
     * location or spawn. Any exception during the lookup also falls back to that exit, so the
     * player is never left in the void.
     */
    public static void onPlayerJoin(class_3222 player) {
        MinecraftServer server = player.field_13995;
        if (server == null) {
            return;
        }
        if (player.method_37908().method_27983() != GymEngine.GYM_VOID) {
            return;
        }
        try {
            int plotIndex = GymEngine.getPlotIndexAt(player.method_24515());
            if (GymRepository.get(server).isPlotActive(plotIndex)) {
                GymEngine.forceClosePlot(server, plotIndex, true);
            } else {
                GymTeleport.exitToLastVanillaOrSpawn(player);
            }
        } catch (Exception ignored) {
            GymTeleport.exitToLastVanillaOrSpawn(player);
        }
    }

    /**
     * Outside the void, the player's current place is saved as the last vanilla location for a
     * later exit; inside it, an active plot at their position is force-closed. Exceptions are
     * swallowed so the editor logout call always runs.
     */
    public static void onPlayerDisconnect(class_3222 player) {
        MinecraftServer server = player.field_13995;
        if (server == null) {
            return;
        }
        try {
            if (player.method_37908().method_27983() != GymEngine.GYM_VOID) {
                GymRepository.get(server).updateLastVanillaLocation(player);
            } else {
                int plotIndex = GymEngine.getPlotIndexAt(player.method_24515());
                if (GymRepository.get(server).isPlotActive(plotIndex)) {
                    GymEngine.forceClosePlot(server, plotIndex, true);
                }
            }
        } catch (Exception ignored) {
            // Failures here must not prevent the editor logout cleanup below.
        }
        StructureEditorManager.onPlayerLogout(player);
    }

    /**
     * On start every plot the repository still lists as active is force-closed with false, unlike
     * the true used on join and disconnect. Every loaded level then has its editor text displays
     * purged, with a log line only when some were removed.
     */
    private static void onServerStarted(MinecraftServer server) {
        GymRepository repository = GymRepository.get(server);
        for (int plotIndex : repository.getActivePlotsSnapshot()) {
            GymEngine.forceClosePlot(server, plotIndex, false);
        }
        for (class_3218 level : server.method_3738()) {
            int removed = EditorTextDisplays.purgeAll(level);
            if (removed > 0) {
                CobblemonCinematicCombat.LOGGER.info("[Editor] Purged {} orphan TextDisplays on server start (dim={})",
                        removed, level.method_27983().method_29177());
            }
        }
    }

    /**
     * Runs once per level per tick, for the players in that level; players without an editor
     * session are skipped.
     */
    private static void onEndWorldTick(class_3218 level) {
        for (class_3222 player : level.method_18456()) {
            StructureEditorSession session = StructureEditorManager.getSession(player);
            if (session == null) {
                continue;
            }

            // An inactive session keeps its entry but has its displays removed here, and gets no
            // particles.
            if (!session.active()) {
                EditorTextDisplays.cleanup(level, session);
                continue;
            }

            // Text displays are synced every tick, while particles follow the throttle below.
            EditorTextDisplays.sync(level, player, session);

            if (player.field_6012 % EDITOR_PARTICLE_THROTTLE_TICKS == 0) {
                sendEditorParticles(player, level, session);
            }
        }
    }

    /**
     * Only a server player in the gym void is blocked; other entities, and client-side players,
     * which are not server players, always pass.
     */
    private static boolean shouldBlockGymVoidInteraction(class_1297 entity) {
        return entity instanceof class_3222 player
                && player.method_37908().method_27983() == GymEngine.GYM_VOID;
    }

    /**
     * Draws the selection border when both corners are set, then three stacked dust puffs per
     * marked point. A point at (10, 64, -3) gives puffs centred at x 10.5 and z -2.5, at heights
     * 65.05, 65.40 and 65.75, each of two particles with a 0.08 spread.
     */
    private static void sendEditorParticles(class_3222 player, class_3218 level, StructureEditorSession session) {
        class_238 selection = selectionAabb(session.corner1(), session.corner2());
        if (selection != null) {
            sendBorder(player, level, selection);
        }

        for (Map.Entry<EditorPoint, class_2338> entry : session.points().entrySet()) {
            class_2338 point = entry.getValue();
            // Points with no position yet are skipped.
            if (point == null) {
                continue;
            }

            class_2390 dust = dustFor(entry.getKey());
            for (int i = 0; i < 3; i++) {
                double px = point.method_10263() + 0.5;
                double py = point.method_10264() + 1.05 + i * 0.35;
                double pz = point.method_10260() + 0.5;
                level.method_14166(player, dust, true, px, py, pz, 2, 0.08, 0.08, 0.08, 0.0);
            }
        }
    }

    /**
     * Returns null when either corner is missing; adding 1 to the maxima makes the box cover both
     * corner blocks fully. Corners (5, 64, 2) and (3, 66, 2) give a box from (3, 64, 2) to (6, 67,
     * 3).
     */
    private static class_238 selectionAabb(class_2338 corner1, class_2338 corner2) {
        if (corner1 == null || corner2 == null) {
            return null;
        }
        int minX = Math.min(corner1.method_10263(), corner2.method_10263());
        int minY = Math.min(corner1.method_10264(), corner2.method_10264());
        int minZ = Math.min(corner1.method_10260(), corner2.method_10260());
        int maxX = Math.max(corner1.method_10263(), corner2.method_10263()) + 1;
        int maxY = Math.max(corner1.method_10264(), corner2.method_10264()) + 1;
        int maxZ = Math.max(corner1.method_10260(), corner2.method_10260()) + 1;
        return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Floors the box bounds and subtracts 1 from the maxima to get back the inclusive block
     * corners; the box above yields x 3..5, y 64..66, z 2..2. It then draws the twelve edges: four
     * on the bottom face, four on the top face and four vertical.
     */
    private static void sendBorder(class_3222 player, class_3218 level, class_238 box) {
        class_2390 dust = new class_2390(new Vector3f(1.0f, 1.0f, 1.0f), 1.2f);
        int minX = class_3532.method_15357(box.field_1323);
        int minY = class_3532.method_15357(box.field_1322);
        int minZ = class_3532.method_15357(box.field_1321);
        int maxX = class_3532.method_15357(box.field_1320) - 1;
        int maxY = class_3532.method_15357(box.field_1325) - 1;
        int maxZ = class_3532.method_15357(box.field_1324) - 1;

        drawLine(player, level, dust, minX, minY, minZ, maxX, minY, minZ);
        drawLine(player, level, dust, minX, minY, maxZ, maxX, minY, maxZ);
        drawLine(player, level, dust, minX, minY, minZ, minX, minY, maxZ);
        drawLine(player, level, dust, maxX, minY, minZ, maxX, minY, maxZ);

        drawLine(player, level, dust, minX, maxY, minZ, maxX, maxY, minZ);
        drawLine(player, level, dust, minX, maxY, maxZ, maxX, maxY, maxZ);
        drawLine(player, level, dust, minX, maxY, minZ, minX, maxY, maxZ);
        drawLine(player, level, dust, maxX, maxY, minZ, maxX, maxY, maxZ);

        drawLine(player, level, dust, minX, minY, minZ, minX, maxY, minZ);
        drawLine(player, level, dust, maxX, minY, minZ, maxX, maxY, minZ);
        drawLine(player, level, dust, minX, minY, maxZ, minX, maxY, maxZ);
        drawLine(player, level, dust, maxX, minY, maxZ, maxX, maxY, maxZ);
    }

    /**
     * Steps one block per iteration along each axis by the sign of its difference, for as many
     * steps as the largest axis span, with both ends included. Every call here changes only one
     * axis, so x from 3 to 5 gives particles at 3, 4 and 5, and equal endpoints give one. Each
     * particle sits at the block's centre, 1.01 above its base.
     */
    private static void drawLine(class_3222 player, class_3218 level, class_2390 dust,
                                 int x1, int y1, int z1, int x2, int y2, int z2) {
        int dx = Integer.compare(x2, x1);
        int dy = Integer.compare(y2, y1);
        int dz = Integer.compare(z2, z1);

        int x = x1;
        int y = y1;
        int z = z1;
        int steps = Math.max(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)), Math.abs(z2 - z1));

        for (int i = 0; i <= steps; i++) {
            level.method_14166(player, dust, true, x + 0.5, y + 1.01, z + 0.5, 1, 0.02, 0.02, 0.02, 0.0);
            x += dx;
            y += dy;
            z += dz;
        }
    }

    /**
     * Colour is chosen from the enum constant's name, checked in this order: a TEAM_A prefix gives
     * blue, a TEAM_B prefix red, any name containing SPECT amber, anything else white at the
     * smaller scale. A TEAM_A name that also contains SPECT stays blue.
     */
    private static class_2390 dustFor(EditorPoint point) {
        String name = point.name();
        if (name.startsWith("TEAM_A")) {
            return new class_2390(new Vector3f(0.35f, 0.65f, 1.0f), 1.3f);
        }
        if (name.startsWith("TEAM_B")) {
            return new class_2390(new Vector3f(1.0f, 0.35f, 0.35f), 1.3f);
        }
        if (name.contains("SPECT")) {
            return new class_2390(new Vector3f(1.0f, 0.78f, 0.35f), 1.3f);
        }
        return new class_2390(new Vector3f(1.0f, 1.0f, 1.0f), 1.2f);
    }
}
