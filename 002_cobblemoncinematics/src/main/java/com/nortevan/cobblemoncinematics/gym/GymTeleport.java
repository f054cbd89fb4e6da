/*
 * Moves a player out of a gym on the server. It picks the most recently saved of their overworld,
 * nether and end locations in GymRepository. If none is usable, it falls back to the overworld's
 * shared spawn.
 */
package com.nortevan.cobblemoncinematics.gym;

import com.nortevan.cobblemoncinematics.gym.data.DimLocation;
import com.nortevan.cobblemoncinematics.gym.data.GymRepository;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class GymTeleport {
    private GymTeleport() {}

    /** Sends the player back to the most recent vanilla location stored for them, or to the world spawn. */
    public static void exitToLastVanillaOrSpawn(ServerPlayer player) {
        MinecraftServer server = player.server;
        GymRepository data = GymRepository.get(server);
        UUID id = player.getUUID();

        DimLocation last = null;
        for (DimLocation loc : new DimLocation[]{data.getOverworld(id), data.getNether(id), data.getEnd(id)}) {
            // The comparison is strict, so on equal times the earlier entry in overworld, nether,
            // end order wins; null entries are skipped.
            if (loc != null && (last == null || loc.savedAtMs() > last.savedAtMs())) {
                last = loc;
            }
        }

        // A saved dimension that the server has no level for falls through to the spawn fallback.
        ServerLevel level = last == null ? null : server.getLevel(last.dimension());
        if (level != null) {
            player.teleportTo(level, last.x(), last.y(), last.z(), last.yaw(), last.pitch());
            return;
        }

        ServerLevel overworld = server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        // Centres the player on the spawn block and keeps their current facing.
        player.teleportTo(overworld, spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, player.getYRot(), player.getXRot());
    }
}
