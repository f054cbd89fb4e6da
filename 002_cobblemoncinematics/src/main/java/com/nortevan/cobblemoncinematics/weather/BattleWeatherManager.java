package com.nortevan.cobblemoncinematics.weather;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.mojang.logging.LogUtils;
import com.nortevan.cobblemoncinematics.camera.CameraEngine;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.CameraMovementBase;
import com.nortevan.cobblemoncinematics.camera.cameraSequence.BattleCameraSequence;
import com.nortevan.cobblemoncinematics.common.DelayedTaskHandler;
import com.nortevan.cobblemoncinematics.gym.GymBattleTeleportHooks;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.weather.S2CWeatherChangePayload;
import com.nortevan.cobblemoncinematics.platform.CobblemonCinematicServices;
import com.nortevan.cobblemoncinematics.preferences.ServerPreferenceStore;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Server-side weather tracker for battles.
 *
 * <p>Weather changes seen during a turn are held back until the turn concludes and the queued
 * battle cameras have played, then a {@link S2CWeatherChangePayload} anchored at the battle
 * center is sent to the battle's players and watchers. The level's own weather is not touched.
 *
 * <p>The payload radius is the larger of {@code MIN_RADIUS} and the farthest enrolled player's
 * horizontal distance to the battle center plus padding.
 */
public class BattleWeatherManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Weather currently applied per battle. */
    private static final ConcurrentHashMap<UUID, WeatherType> liveBattleWeather = new ConcurrentHashMap<>();

    /** Latest weather requested during an active turn, deferred until the camera can safely catch up. */
    private static final ConcurrentHashMap<UUID, WeatherType> pendingBattleWeather = new ConcurrentHashMap<>();

    /** Per-battle counter so that outdated delayed dispatches are skipped. */
    private static final ConcurrentHashMap<UUID, Integer> dispatchGenerations = new ConcurrentHashMap<>();

    /** Smallest weather radius sent around the battle center. */
    private static final double MIN_RADIUS = 8.0;
    /** Extra cushion added to the farthest recipient's offset from the battle center. */
    private static final double VIEWER_RADIUS_PADDING = 2.0;
    private static final int POST_TURN_SETTLE_TICKS = 10;
    private static final int[] RESYNC_DELAYS_AFTER_DISPATCH = new int[]{40, 100};

    /**
     * Handle a parsed weather event from an active turn.
     *
     * @param battleId the active battle UUID
     * @param weatherId Showdown weather id (e.g. {@code raindance}, {@code snow})
     * @param upkeep whether the event was a per-turn upkeep line or a fresh weather application
     */
    public static void onWeatherDetected(UUID battleId, String weatherId, boolean upkeep) {
        if (upkeep) return;

        WeatherType newType = WeatherType.fromShowdown(weatherId);
        // Compared with this turn's request only: a change back to the live weather must still cancel a dispatch not yet sent
        WeatherType pendingType = pendingBattleWeather.get(battleId);
        if (newType == pendingType) {
            return;
        }

        pendingBattleWeather.put(battleId, newType);
    }

    /**
     * Apply the latest requested weather change only after the current turn's camera choreography
     * and a short settle window have finished.
     */
    public static void onTurnConcluded(UUID battleId) {
        WeatherType targetType = pendingBattleWeather.remove(battleId);
        if (targetType == null) {
            return;
        }

        WeatherType currentType = liveBattleWeather.getOrDefault(battleId, WeatherType.NONE);
        if (targetType == currentType) {
            nextDispatchGeneration(battleId); // skips a dispatch still waiting for an outdated change
            return;
        }

        int generation = nextDispatchGeneration(battleId);
        int delay = computeDelayAfterTurn(battleId);
        DelayedTaskHandler.register(delay, () -> dispatchWeatherChangeIfCurrent(battleId, targetType, generation));
        for (int resyncDelay : RESYNC_DELAYS_AFTER_DISPATCH) {
            DelayedTaskHandler.register(delay + resyncDelay, () -> dispatchWeatherChangeIfCurrent(battleId, targetType, generation));
        }
    }

    /**
     * Clean up tracked weather when the battle ends.
     * Sends a {@code NONE} weather packet to participants/spectators so any active battle
     * weather visual is cleared client-side.
     */
    public static void onBattleEnd(UUID battleId) {
        if (battleId == null) {
            return;
        }

        pendingBattleWeather.remove(battleId);
        WeatherType previous = liveBattleWeather.remove(battleId);
        dispatchGenerations.remove(battleId);

        if (previous != null && previous != WeatherType.NONE) {
            dispatchWeatherChange(battleId, WeatherType.NONE);
        }
    }

    /** Read-only lookup of the weather currently applied to a battle. */
    public static WeatherType getCurrentWeather(UUID battleId) {
        return liveBattleWeather.getOrDefault(battleId, WeatherType.NONE);
    }

    private static int computeDelayAfterTurn(UUID battleId) {
        BattleCameraSequence sequence = CameraEngine.findBattleSequence(battleId);
        if (sequence == null) {
            return POST_TURN_SETTLE_TICKS;
        }

        int queuedTicks = 0;
        for (CameraMovementBase queuedCamera : sequence.queuedCameras) {
            if (queuedCamera == null) {
                continue;
            }
            queuedTicks += Math.max(queuedCamera.maxTicks, 0);
        }

        return queuedTicks + POST_TURN_SETTLE_TICKS;
    }

    private static int nextDispatchGeneration(UUID battleId) {
        return dispatchGenerations.merge(battleId, 1, Integer::sum);
    }

    /** Record the weather and send a payload to all battle recipients. */
    private static void dispatchWeatherChange(UUID battleId, WeatherType type) {
        if (type == WeatherType.NONE) {
            liveBattleWeather.remove(battleId);
        } else {
            liveBattleWeather.put(battleId, type);
        }

        PokemonBattle battle = resolveBattle(battleId);
        Set<ServerPlayer> enrolledPlayers = collectEnrolledPlayers(battle);
        S2CWeatherChangePayload payload = createPayload(battleId, battle, type, enrolledPlayers);
        if (payload == null) {
            return;
        }

        Set<ServerPlayer> recipients = collectRecipients(battle, enrolledPlayers);
        for (ServerPlayer player : recipients) {
            sendWeatherPacket(player, payload);
        }
    }

    private static void dispatchWeatherChangeIfCurrent(UUID battleId, WeatherType expectedType, int generation) {
        if (dispatchGenerations.getOrDefault(battleId, 0) != generation) {
            return;
        }
        dispatchWeatherChange(battleId, expectedType);
    }

    /** Sends the battle's current weather to a single player. */
    public static void syncCurrentWeatherToPlayer(UUID battleId, ServerPlayer player) {
        if (battleId == null || player == null) {
            return;
        }

        WeatherType type = getCurrentWeather(battleId);
        PokemonBattle battle = resolveBattle(battleId);
        S2CWeatherChangePayload payload = createPayload(battleId, battle, type, collectEnrolledPlayers(battle));
        if (payload == null) {
            return;
        }

        sendWeatherPacket(player, payload);
    }

    private static S2CWeatherChangePayload createPayload(
            UUID battleId,
            PokemonBattle battle,
            WeatherType type,
            Set<ServerPlayer> enrolledPlayers
    ) {
        if (battle == null && type == WeatherType.NONE) {
            return new S2CWeatherChangePayload(
                    battleId,
                    type.getId(),
                    0.0, 0.0, 0.0,
                    MIN_RADIUS,
                    1.0, 0.0
            );
        }
        if (battle == null) {
            LOGGER.warn("[BattleWeatherManager] Could not resolve battle for {}, skipping dispatch", battleId);
            return null;
        }

        Vec3 center = computeBattleCenter(battle);
        if (center == null && type == WeatherType.NONE) {
            center = Vec3.ZERO;
        }
        if (center == null) {
            LOGGER.warn("[BattleWeatherManager] Could not compute battle center for {}, skipping dispatch", battleId);
            return null;
        }

        double dirX = 1.0;
        double dirZ = 0.0;
        Vec3 dir = computeBattleDirection(battle);
        if (dir != null) {
            dirX = dir.x;
            dirZ = dir.z;
        }

        double radius = computeWeatherRadius(center, enrolledPlayers);
        return new S2CWeatherChangePayload(battleId, type.getId(), center.x, center.y, center.z, radius, dirX, dirZ);
    }

    private static PokemonBattle resolveBattle(UUID battleId) {
        if (battleId == null) {
            return null;
        }

        BattleCameraSequence sequence = CameraEngine.findBattleSequence(battleId);
        if (sequence != null && sequence.battle != null) {
            return sequence.battle;
        }

        return BattleRegistry.getBattle(battleId);
    }

    private static double computeWeatherRadius(Vec3 center, Set<ServerPlayer> enrolledPlayers) {
        double radius = MIN_RADIUS;
        if (center == null || enrolledPlayers.isEmpty()) {
            return radius;
        }

        for (ServerPlayer player : enrolledPlayers) {
            if (player == null || player.isRemoved()) {
                continue;
            }
            double dx = player.getX() - center.x;
            double dz = player.getZ() - center.z;
            double distance = Math.sqrt(dx * dx + dz * dz);
            radius = Math.max(radius, distance + VIEWER_RADIUS_PADDING);
        }

        return radius;
    }

    /** Enrolled players plus the active watchers of the battle's camera sequence. */
    private static Set<ServerPlayer> collectRecipients(PokemonBattle battle, Set<ServerPlayer> enrolledPlayers) {
        Set<ServerPlayer> recipients = new LinkedHashSet<>(enrolledPlayers);

        MinecraftServer server = CobblemonCinematicServices.platform().currentServer();
        if (server == null) {
            return recipients; // enrolled players only (may be empty)
        }

        UUID battleId = battle != null ? battle.getBattleId() : null;
        BattleCameraSequence sequence = battleId == null ? null : CameraEngine.findBattleSequence(battleId);
        if (sequence != null) {
            for (Map.Entry<UUID, Boolean> entry : sequence.watchers.entrySet()) {
                if (!Boolean.TRUE.equals(entry.getValue())) {
                    continue;
                }
                ServerPlayer watcher = server.getPlayerList().getPlayer(entry.getKey());
                if (watcher != null) {
                    recipients.add(watcher);
                }
            }
        }

        return recipients;
    }

    /**
     * Resolve the players who should receive the weather for this battle.
     *
     * <p>Gathers the battle's player objects, its player and spectator UUIDs, the gym-tracked
     * spectators and participants, and any online player whose current battle is this one.
     */
    private static Set<ServerPlayer> collectEnrolledPlayers(PokemonBattle battle) {
        Set<ServerPlayer> recipients = new LinkedHashSet<>();

        MinecraftServer server = CobblemonCinematicServices.platform().currentServer();
        if (server == null || battle == null) {
            return recipients;
        }

        UUID battleId = battle.getBattleId();

        for (ServerPlayer player : battle.getPlayers()) {
            if (player != null) {
                recipients.add(player);
            }
        }

        for (UUID playerId : battle.getPlayerUUIDs()) {
            addOnlinePlayer(recipients, server, playerId);
        }

        for (UUID spectatorId : battle.getSpectators()) {
            addOnlinePlayer(recipients, server, spectatorId);
        }

        for (UUID spectatorId : GymBattleTeleportHooks.getTrackedSpectatorIds(battleId)) {
            addOnlinePlayer(recipients, server, spectatorId);
        }

        for (UUID participantId : GymBattleTeleportHooks.getTrackedParticipantIds(battleId)) {
            addOnlinePlayer(recipients, server, participantId);
        }

        for (ServerPlayer onlinePlayer : server.getPlayerList().getPlayers()) {
            PokemonBattle playerBattle = BattleRegistry.getBattleByParticipatingPlayer(onlinePlayer);
            if (playerBattle != null && playerBattle.getBattleId().equals(battleId)) {
                recipients.add(onlinePlayer);
                continue;
            }

            if (battle.getSpectators().contains(onlinePlayer.getUUID())) {
                recipients.add(onlinePlayer);
            }
        }

        return recipients;
    }

    private static void addOnlinePlayer(Set<ServerPlayer> players, MinecraftServer server, UUID playerId) {
        if (playerId == null) {
            return;
        }

        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            players.add(player);
        }
    }

    /** Sends the payload unless the player has turned off the renderWeather preference. */
    private static void sendWeatherPacket(ServerPlayer player, S2CWeatherChangePayload payload) {
        if (player == null) return;
        if (!ServerPreferenceStore.effectivePreferences(player.getUUID()).renderWeather()) {
            return;
        }
        ModNetworking.sendToPlayer(player, payload);
    }

    /**
     * Battle center = average of participating Pokémon positions.
     * Skips Pokémon without position data.
     */
    private static Vec3 computeBattleCenter(PokemonBattle battle) {
        Vec3 sum = Vec3.ZERO;
        int count = 0;
        for (ActiveBattlePokemon abp : battle.getActivePokemon()) {
            if (abp == null || abp.getPosition() == null || abp.getPosition().getSecond() == null) continue;
            sum = sum.add(abp.getPosition().getSecond());
            count++;
        }
        if (count == 0) return null;
        return new Vec3(sum.x / count, sum.y / count, sum.z / count);
    }

    /**
     * Direction from the first to the second Pokémon's battle position, projected to the XZ plane.
     * Returns null if either is missing — caller treats that as "fall back to (1, 0)".
     */
    private static Vec3 computeBattleDirection(PokemonBattle battle) {
        Vec3 first = null;
        Vec3 second = null;
        for (ActiveBattlePokemon abp : battle.getActivePokemon()) {
            if (abp == null || abp.getPosition() == null || abp.getPosition().getSecond() == null) continue;
            if (first == null) {
                first = abp.getPosition().getSecond();
            } else {
                second = abp.getPosition().getSecond();
                break;
            }
        }
        if (first == null || second == null) return null;

        Vec3 diff = second.subtract(first);
        double len = Math.sqrt(diff.x * diff.x + diff.z * diff.z);
        if (len < 0.01) return null;
        return new Vec3(diff.x / len, 0.0, diff.z / len);
    }
}
