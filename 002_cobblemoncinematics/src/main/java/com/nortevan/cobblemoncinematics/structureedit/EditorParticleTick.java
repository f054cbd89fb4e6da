/*
 * Shows a player with an active editor session the box between the two selected corners and a
 * colored column over each placed point, using particles sent only to that player. Each player
 * tick looks up the session and clears its text labels while it is inactive. Otherwise it runs
 * only when the player's tick count is a multiple of four. The box is built as a block-inclusive
 * AABB, turned back into block bounds and traced edge by edge, one particle per block.
 */
package com.nortevan.cobblemoncinematics.structureedit;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Draws in-world highlights for the editor session:
 *   - selection AABB wireframe (white floor/ceiling + 4 corner posts)
 *   - one colored vertical beacon column per {@link EditorPoint}
 *
 * Driven per-player over {@code ServerLevel#sendParticles(ServerPlayer, ...)} so only
 * the editor sees it. Throttled to run once every 4 ticks.
 */
@EventBusSubscriber(modid = "cobblemoncinematiccombat")
public final class EditorParticleTick {

    /**
     * Draws on every fourth player tick, which is five refreshes a second at 20 ticks per second.
     */
    private static final int THROTTLE_TICKS = 4;

    private EditorParticleTick() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (!(sp.level() instanceof ServerLevel level)) return;

        StructureEditorSession session = StructureEditorManager.getSession(sp);
        if (session == null) return;
        // This check comes before the throttle, so label cleanup runs on every tick the session is
        // inactive, not just every fourth.
        if (!session.active()) {
            // pause: ensure nothing stays around if the player toggled off
            EditorTextDisplays.cleanup(level, session);
            return;
        }
        if (sp.tickCount % THROTTLE_TICKS != 0) return;

        // 1) bounding-box wireframe
        AABB box = selectionAabb(session.corner1(), session.corner2());
        // No outline is drawn until both corners are set.
        if (box != null) sendBorder(sp, level, box);

        // 2) marker beacons
        for (Map.Entry<EditorPoint, BlockPos> en : session.points().entrySet()) {
            EditorPoint pt = en.getKey();
            BlockPos p = en.getValue();
            // Beacons are drawn for every point that has a position, whatever the arena mode.
            if (p == null) continue;
            DustParticleOptions dust = dustFor(pt);
            // Three puffs are stacked above the block: for a point at y=64 they sit at 65.05,
            // 65.40 and 65.75, centered on the block's x and z.
            for (int i = 0; i < 3; i++) {
                double px = p.getX() + 0.5;
                double py = p.getY() + 1.05 + i * 0.35;
                double pz = p.getZ() + 0.5;
                // Sends only to sp, with long-distance delivery; each puff is two particles spread
                // 0.08 on each axis with zero speed.
                level.sendParticles(sp, dust, true, px, py, pz, 2, 0.08, 0.08, 0.08, 0.0);
            }
        }
    }

    /**
     * Returns null if either corner is missing; otherwise the box covers both corner blocks fully,
     * e.g. corners (3,64,5) and (0,66,2) give min (0,64,2) and max (4,67,6).
     */
    private static AABB selectionAabb(BlockPos c1, BlockPos c2) {
        if (c1 == null || c2 == null) return null;
        int minX = Math.min(c1.getX(), c2.getX());
        int minY = Math.min(c1.getY(), c2.getY());
        int minZ = Math.min(c1.getZ(), c2.getZ());
        int maxX = Math.max(c1.getX(), c2.getX()) + 1;
        int maxY = Math.max(c1.getY(), c2.getY()) + 1;
        int maxZ = Math.max(c1.getZ(), c2.getZ()) + 1;
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private static void sendBorder(ServerPlayer sp, ServerLevel level, AABB box) {
        DustParticleOptions dust = new DustParticleOptions(new org.joml.Vector3f(1f, 1f, 1f), 1.2f);
        int minX = Mth.floor(box.minX);
        int minY = Mth.floor(box.minY);
        int minZ = Mth.floor(box.minZ);
        // Undoes the +1 from selectionAabb so edges run through block coordinates: max (4,67,6)
        // becomes (3,66,5), the far corner block itself.
        int maxX = Mth.floor(box.maxX) - 1;
        int maxY = Mth.floor(box.maxY) - 1;
        int maxZ = Mth.floor(box.maxZ) - 1;

        // bottom + top squares + vertical edges
        drawLine(sp, level, dust, minX, minY, minZ, maxX, minY, minZ);
        drawLine(sp, level, dust, minX, minY, maxZ, maxX, minY, maxZ);
        drawLine(sp, level, dust, minX, minY, minZ, minX, minY, maxZ);
        drawLine(sp, level, dust, maxX, minY, minZ, maxX, minY, maxZ);

        drawLine(sp, level, dust, minX, maxY, minZ, maxX, maxY, minZ);
        drawLine(sp, level, dust, minX, maxY, maxZ, maxX, maxY, maxZ);
        drawLine(sp, level, dust, minX, maxY, minZ, minX, maxY, maxZ);
        drawLine(sp, level, dust, maxX, maxY, minZ, maxX, maxY, maxZ);

        drawLine(sp, level, dust, minX, minY, minZ, minX, maxY, minZ);
        drawLine(sp, level, dust, maxX, minY, minZ, maxX, maxY, minZ);
        drawLine(sp, level, dust, minX, minY, maxZ, minX, maxY, maxZ);
        drawLine(sp, level, dust, maxX, minY, maxZ, maxX, maxY, maxZ);
    }

    private static void drawLine(ServerPlayer sp, ServerLevel level, DustParticleOptions dust,
                                 int x1, int y1, int z1, int x2, int y2, int z2) {
        // Each axis steps by -1, 0 or +1 toward the endpoint; every call here is axis-aligned, so
        // only one axis moves.
        int dx = Integer.compare(x2, x1);
        int dy = Integer.compare(y2, y1);
        int dz = Integer.compare(z2, z1);
        int x = x1, y = y1, z = z1;
        // Sends steps+1 particles, one per block including both ends; equal endpoints give one
        // particle.
        int steps = Math.max(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)), Math.abs(z2 - z1));
        for (int i = 0; i <= steps; i++) {
            level.sendParticles(sp, dust, true, x + 0.5, y + 1.01, z + 0.5, 1, 0.02, 0.02, 0.02, 0.0);
            x += dx; y += dy; z += dz;
        }
    }

    /**
     * TEAM_A names are blue, TEAM_B red, and names containing SPECT amber; every current
     * EditorPoint matches one of these three.
     */
    private static DustParticleOptions dustFor(EditorPoint pt) {
        String n = pt.name();
        if (n.startsWith("TEAM_A")) {
            return new DustParticleOptions(new org.joml.Vector3f(0.35f, 0.65f, 1.0f), 1.3f);
        }
        if (n.startsWith("TEAM_B")) {
            return new DustParticleOptions(new org.joml.Vector3f(1.0f, 0.35f, 0.35f), 1.3f);
        }
        if (n.contains("SPECT")) {
            return new DustParticleOptions(new org.joml.Vector3f(1.0f, 0.78f, 0.35f), 1.3f);
        }
        return new DustParticleOptions(new org.joml.Vector3f(1.0f, 1.0f, 1.0f), 1.2f);
    }
}
