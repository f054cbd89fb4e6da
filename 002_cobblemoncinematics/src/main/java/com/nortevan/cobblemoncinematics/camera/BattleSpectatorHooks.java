/*
 * Handles a player starting or stopping spectating a Cobblemon battle on the server. On start, the
 * battle is found through the watched player, and the spectator must already be in its spectator
 * set. For arena battles the spectator is also recorded. Current weather is then synced, and the
 * spectator is attached to the battle's camera sequence; arena battles get a timed retry chain. On
 * stop, the spectator leaves the battle sequence's watchers and every camera sequence, then is
 * dropped from arena tracking. The pending-retry set is shared by the scheduling and retry
 * methods, so each battle and spectator pair has at most one chain.
 */
package com.nortevan.cobblemoncinematics.camera;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.nortevan.cobblemoncinematics.camera.cameraSequence.BattleCameraSequence;
import com.nortevan.cobblemoncinematics.common.DelayedTaskHandler;
import com.nortevan.cobblemoncinematics.gym.GymBattleTeleportHooks;
import com.nortevan.cobblemoncinematics.preferences.BattleKind;
import com.nortevan.cobblemoncinematics.preferences.ServerPreferenceStore;
import com.nortevan.cobblemoncinematics.weather.BattleWeatherManager;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class BattleSpectatorHooks {

    private static final int ARENA_CAMERA_RETRY_DELAY_TICKS = 5;
    private static final int ARENA_CAMERA_RETRY_ATTEMPTS = 8;
    /**
     * Holds battleId:spectatorId keys while a retry chain is running, so a repeated start for the
     * same pair does not stack a second chain.
     */
    private static final Set<String> PENDING_ARENA_CAMERA_RETRIES = ConcurrentHashMap.newKeySet();

    private BattleSpectatorHooks() {
    }

    public static void onSpectateStarted(ServerPlayer target, ServerPlayer spectator) {
        if (target == null || spectator == null) {
            return;
        }

        // The lookup goes through the watched player's participation; if they are in no battle,
        // nothing happens.
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(target);
        if (battle == null) {
            return;
        }

        // Get the spectator's UUID
        var spectatorId = spectator.getUUID();

        // Verify the spectator is actually in the battle as a spectator
        if (!battle.getSpectators().contains(spectatorId)) {
            return;
        }

        UUID battleId = battle.getBattleId();

        // Record arena spectators
        if (GymBattleTeleportHooks.isArenaBattle(battleId)) {
            GymBattleTeleportHooks.recordSpectator(battleId, spectatorId);
        }

        // Sync current weather to the spectator
        BattleWeatherManager.syncCurrentWeatherToPlayer(battleId, spectator);

        // Arena battles use the retrying join, others join once.
        if (GymBattleTeleportHooks.isArenaBattle(battleId)) {
            autoJoinCameraIfAllowedWithRetry(battle, spectatorId);
        } else {
            autoJoinCameraIfAllowed(battle, spectatorId);
        }
    }

    /**
     * Besides the camera cleanup, this variant can also take the spectator out of the arena
     * through their player object.
     */
    public static void onSpectateStopped(UUID battleId, ServerPlayer spectator) {
        if (battleId == null || spectator == null) {
            return;
        }

        var spectatorId = spectator.getUUID();

        BattleCameraSequence sequence = CameraEngine.findBattleSequence(battleId);
        if (sequence != null) {
            sequence.watchers.remove(spectatorId);
        }

        // This covers sequences other than this battle's as well.
        CameraEngine.ejectPlayerFromSequences(spectatorId);

        // Also remove from arena spectator tracking and potentially exit the arena
        GymBattleTeleportHooks.removeSpectatorAndExitArena(battleId, spectator);
    }

    /**
     * Same camera cleanup keyed only by UUID; arena tracking drops the record without any arena
     * exit.
     */
    public static void onSpectateStopped(UUID battleId, UUID spectatorId) {
        if (battleId == null || spectatorId == null) {
            return;
        }

        BattleCameraSequence sequence = CameraEngine.findBattleSequence(battleId);
        if (sequence != null) {
            sequence.watchers.remove(spectatorId);
        }

        CameraEngine.ejectPlayerFromSequences(spectatorId);

        // Also remove from arena spectator tracking
        GymBattleTeleportHooks.removeSpectator(battleId, spectatorId);
    }

    /**
     * Proceeds only if the spectator allows both auto-join and the camera for this battle kind. It
     * starts the sequence's camera and adds each participating player who allows it and is not yet
     * watching. The spectator is added last.
     */
    public static void autoJoinCameraIfAllowed(PokemonBattle battle, UUID spectatorId) {
        if (battle == null || spectatorId == null) {
            return;
        }

        if (!ServerPreferenceStore.allowsAutoJoinSpectatorCamera(spectatorId)) {
            return;
        }

        BattleKind kind = BattleKind.fromBattle(battle);
        if (!ServerPreferenceStore.allowsCamera(spectatorId, kind)) {
            return;
        }

        BattleCameraSequence sequence = CameraEngine.getOrCreateBattleSequence(battle);
        if (sequence == null) {
            return;
        }

        CameraEngine.ensureCurrentCameraStarted(sequence);

        for (ServerPlayer player : battle.getPlayers()) {
            if (player == null) {
                continue;
            }

            UUID playerId = player.getUUID();
            if (!ServerPreferenceStore.allowsCamera(playerId, kind) || sequence.watchers.containsKey(playerId)) {
                continue;
            }

            sequence.watch(playerId);
        }

        sequence.watch(spectatorId);
    }

    /**
     * Joins at once. If no chain is pending for this pair, it also schedules up to 8 more attempts
     * 5 ticks apart; otherwise only the immediate join runs.
     */
    public static void autoJoinCameraIfAllowedWithRetry(PokemonBattle battle, UUID spectatorId) {
        if (battle == null || spectatorId == null) {
            return;
        }

        UUID battleId = battle.getBattleId();
        autoJoinCameraIfAllowed(battle, spectatorId);
        if (!PENDING_ARENA_CAMERA_RETRIES.add(retryKey(battleId, spectatorId))) {
            return;
        }
        scheduleArenaCameraRetry(battleId, spectatorId, ARENA_CAMERA_RETRY_ATTEMPTS);
    }

    /**
     * A missing id or a count of zero or less ends the chain and frees the key. Trace from 8:
     * retries run with 8, 7, down to 1, and the following call with 0 removes the key, about 40
     * ticks after the first join.
     */
    private static void scheduleArenaCameraRetry(UUID battleId, UUID spectatorId, int attemptsRemaining) {
        if (battleId == null || spectatorId == null || attemptsRemaining <= 0) {
            PENDING_ARENA_CAMERA_RETRIES.remove(retryKey(battleId, spectatorId));
            return;
        }

        DelayedTaskHandler.register(ARENA_CAMERA_RETRY_DELAY_TICKS, () -> retryArenaCameraAttach(
                battleId,
                spectatorId,
                attemptsRemaining
        ));
    }

    private static void retryArenaCameraAttach(UUID battleId, UUID spectatorId, int attemptsRemaining) {
        PokemonBattle battle = BattleRegistry.getBattle(battleId);
        // Ends the chain early, freeing the key, once the battle is gone or ended or the player is
        // no longer a spectator.
        if (battle == null || battle.getEnded() || !battle.getSpectators().contains(spectatorId)) {
            PENDING_ARENA_CAMERA_RETRIES.remove(retryKey(battleId, spectatorId));
            return;
        }

        autoJoinCameraIfAllowed(battle, spectatorId);

        scheduleArenaCameraRetry(
                battleId,
                spectatorId,
                attemptsRemaining - 1
        );
    }

    private static String retryKey(UUID battleId, UUID spectatorId) {
        // UUIDs print in a fixed format, so the joined key identifies one pair.
        return battleId + ":" + spectatorId;
    }
}
