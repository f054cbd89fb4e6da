/*
 * Tracks Cobblemon battles that run inside gym-void arena plots, keyed by battle id, and drives
 * each one from staging to plot shutdown. The two intercept methods stage an arena through
 * GymEngine when a PvP or wild challenge begins outside the void. The BATTLE_STARTED_POST handler
 * then registers any battle with a player in the void, recording that player's plot index and
 * every participant. While a battle is tracked, send-out events move each Pokémon onto the gym's
 * configured team slot and turn it toward its nearest opponent, and the spectating helpers
 * teleport and register watchers. serverTick, onPlotClosed and tryRunFromArenaBattle remove
 * entries, end the battle's camera sequence, clear spectator registrations and, where they apply,
 * start the plot's closing countdown; registerEvents must run before any of this can happen.
 */
package com.nortevan.cobblemoncinematics.gym;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.serverhandling.battle.SpectateBattleHandler;
import com.cobblemon.mod.common.util.EntityExtensionsKt;
import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;
import com.nortevan.cobblemoncinematics.camera.BattleSpectatorHooks;
import com.nortevan.cobblemoncinematics.camera.CameraEngine;
import com.nortevan.cobblemoncinematics.gym.data.GymRepository;
import com.nortevan.cobblemoncinematics.preferences.BattleKind;
import com.nortevan.cobblemoncinematics.preferences.ServerPreferenceStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class GymBattleTeleportHooks {

    private GymBattleTeleportHooks() {}

    /**
     * Shared between the Cobblemon event callbacks, the public query and spectate methods, and
     * serverTick. An entry lives from the battle-started handler until serverTick, onPlotClosed or
     * tryRunFromArenaBattle removes it. ConcurrentHashMap lets the loops below iterate while other
     * calls add or remove entries, without ConcurrentModificationException.
     */
    private static final Map<UUID, TrackedGymBattle> ACTIVE_GYM_BATTLES = new ConcurrentHashMap<>();
    /**
     * 20 * 15 = 300 ticks, which is 15 seconds at Minecraft's 20 ticks per second. serverTick
     * waits this long after a battle ends for participants to get back into their plot before it
     * forces the closing countdown.
     */
    private static final int POST_BATTLE_WAIT_FOR_RETURN_TICKS = 20 * 15;

    /**
     * If this is never called, no battle gets tracked, so send-out repositioning, spectating and
     * the automatic plot countdown never happen.
     */
    public static void registerEvents() {
        CobblemonEvents.BATTLE_STARTED_POST.subscribe(Priority.NORMAL, GymBattleTeleportHooks::onBattleStartedPost);
        CobblemonEvents.POKEMON_SENT_POST.subscribe(Priority.NORMAL, GymBattleTeleportHooks::onPokemonSentPost);
        CobblemonCinematicCombat.LOGGER.info("[Gym] GymBattleTeleportHooks registered (POST)");
    }

    /**
     * Returns true only when GymEngine.startPvP ran without throwing. Every early false means no
     * arena was staged. A null player, a player already in the gym void, a denied preference or a
     * missing server each give false.
     */
    public static boolean tryInterceptPvpChallenge(ServerPlayer receiver, ServerPlayer sender,
                                                   BattleFormat battleFormat) {
        if (receiver == null || sender == null) return false;

        // Only relocate when the battle starts from the main world (not already in gym void).
        if (receiver.level().dimension() == GymEngine.GYM_VOID) return false;
        if (sender.level().dimension() == GymEngine.GYM_VOID) return false;
        // Both players' preferences must allow arenas for PLAYER battles; a single refusal keeps
        // the challenge out of the arena.
        if (!ServerPreferenceStore.allAllowArena(List.of(receiver, sender), BattleKind.PLAYER)) return false;
        MinecraftServer server = receiver.server;
        if (server == null) return false;

        // Gym selection and staging both sit inside the try. Any exception from either is logged
        // with both player names and turned into false rather than propagated.
        try {
            Gym gym = new Gym(GymSelectionPolicy.resolveForPvp(receiver, sender), server);
            GymEngine.startPvP(gym, receiver, sender, null, battleFormat);
            return true;
        } catch (Exception e) {
                CobblemonCinematicCombat.LOGGER.warn(
                    "[Gym] Failed to stage challenge arena for {} vs {}: {}",
                    receiver.getName().getString(),
                    sender.getName().getString(),
                    e.toString()
                );
            return false;
        }
    }

    /**
     * Wild counterpart of the PvP intercept. Only the challenging player's position and WILD arena
     * preference are checked, and the opening Pokémon id goes unchanged to GymEngine.startPvE.
     */
    public static boolean tryInterceptPveChallenge(ServerPlayer player, PokemonEntity pokemonEntity, UUID leadingPokemon) {
        if (player.level().dimension() == GymEngine.GYM_VOID) return false;
        if (!ServerPreferenceStore.allAllowArena(List.of(player), BattleKind.WILD)) return false;
        MinecraftServer server = player.server;
        if (server == null) return false;
    
        try {
            Gym gym = new Gym(GymSelectionPolicy.resolveForPlayer(player), server);
            GymEngine.startPvE(gym, player, pokemonEntity, leadingPokemon);
            return true;
        } catch (Exception e) {
            CobblemonCinematicCombat.LOGGER.warn(
                "[Gym] Failed to stage challenge arena for {} vs {}: {}",
                player.getName().getString(),
                pokemonEntity.getName().getString(),
                e.toString()
            );
            return false;
        }
    }

    /**
     * True only while the battle has an entry in the map, which runs from the battle-started
     * registration until removal by tick, plot close or a successful run. A null id gives false.
     */
    public static boolean isArenaBattle(UUID battleId) {
        return battleId != null && ACTIVE_GYM_BATTLES.containsKey(battleId);
    }

    /**
     * Attempts to end an active wild-Pokemon arena battle on behalf of {@code player}.
     * Returns {@code true} only when all of the following hold:
     * <ul>
     *   <li>{@code battleId} is a tracked arena battle.</li>
     *   <li>{@code player} is actually one of its participants.</li>
     *   <li>It is a PvW battle.</li>
     *   <li>Its plot is still active.</li>
     * </ul>
     * On success, the player is ejected from camera sequences, the underlying Cobblemon battle is
     * stopped (if still live), and the gym plot closing countdown starts immediately. {@code false}
     * means nothing was stopped.
     */
    public static boolean tryRunFromArenaBattle(ServerPlayer player, UUID battleId) {
        if (player == null || battleId == null) return false;

        TrackedGymBattle tracked = ACTIVE_GYM_BATTLES.get(battleId);
        if (tracked == null || tracked.battle == null) return false;
        UUID playerUuid = player.getUUID();
        // Participants are the players captured when the battle started, so a spectator or
        // outsider cannot end someone else's battle.
        if (!tracked.participantIds.contains(playerUuid)) return false;
        if (!tracked.battle.isPvW()) return false;

        MinecraftServer server = player.server;
        if (server == null) return false;

        // The plot may no longer be active; drop the stale tracking entry in that case.
        GymRepository data = GymRepository.get(server);
        // If the plot closed elsewhere, the entry is cleaned and removed, but the method still
        // reports false because nothing was stopped.
        if (!data.isPlotActive(tracked.plotIndex)) {
            cleanupTrackedBattle(tracked);
            ACTIVE_GYM_BATTLES.remove(battleId);
            return false;
        }

        // The player is ejected from camera sequences before the battle is stopped. stop() is
        // skipped if the battle already ended, so an ended battle is never stopped twice.
        CameraEngine.ejectPlayerFromSequences(playerUuid);
        if (!tracked.battle.getEnded()) {
            tracked.battle.stop();
        }
        // The countdown starts at once instead of after serverTick's post-battle wait. Removing
        // the entry afterwards keeps serverTick from starting it a second time.
        GymEngine.startClosingCountdown(server, tracked.plotIndex);
        cleanupTrackedBattle(tracked);
        ACTIVE_GYM_BATTLES.remove(battleId);
        return true;
    }

    /**
     * Snapshot of a tracked, still-live arena battle, exposed to other modules so callers can
     * surface active arena battles to players.
     */
    public record ArenaBattleView(UUID battleId, int plotIndex, String leftTrainerName, String rightTrainerName, Set<UUID> participantIds, int spectatorCount) {
        /**
         * Converts the zero-based plot index to the one-based number shown to players, so plot 0
         * is arena 1.
         */
        public int arenaNumber() {
            return plotIndex + 1;
        }
    }

    /** Lists currently-tracked, still-live arena battles, ordered by plot index. */
    public static List<ArenaBattleView> getActiveArenaBattles() {
        // Battles that have ended are skipped here but stay in the map until serverTick removes
        // them. The left and right names come from the first two players' profile names and
        // default to "(Unknown)".
        List<ArenaBattleView> views = new ArrayList<>();
        for (Map.Entry<UUID, TrackedGymBattle> entry : ACTIVE_GYM_BATTLES.entrySet()) {
            UUID battleId = entry.getKey();
            TrackedGymBattle tracked = entry.getValue();
            if (tracked == null || tracked.battle == null || tracked.battle.getEnded()) continue;

            String left = "(Unknown)";
            String right = "(Unknown)";
            List<ServerPlayer> players = tracked.battle.getPlayers();
            if (!players.isEmpty() && players.get(0) != null) {
                left = players.get(0).getGameProfile().getName();
            }
            if (players.size() > 1 && players.get(1) != null) {
                right = players.get(1).getGameProfile().getName();
            }
            // With a single player, the opponent is named after side2's first active Pokemon, while one is out.
            var opponents = tracked.battle.getSide2().getActivePokemon();
            // In a wild battle, for example, there is one player, so the right name becomes the
            // display name of the first active Pokémon on side 2. It keeps "(Unknown)" while no
            // Pokémon is active there.
            if (players.size() == 1 && !opponents.isEmpty() && opponents.getFirst().getBattlePokemon() != null) {
                right = opponents.getFirst()
                    .getBattlePokemon().getOriginalPokemon().getDisplayName(true).getString();
            }

            // Participant ids are copied into an immutable set, and the spectator count is taken
            // at this moment, so later changes to the tracked entry do not show in the view.
            views.add(new ArenaBattleView(battleId, tracked.plotIndex, left, right, Set.copyOf(tracked.participantIds), tracked.spectatorIds.size()));
        }
        // Sorting by plot index makes the list order follow arena numbers, whatever order the map
        // yields.
        views.sort(java.util.Comparator.comparingInt(ArenaBattleView::plotIndex));
        return views;
    }

    /** Snapshot of a single tracked, still-live arena battle, or null if unknown/ended. */
    public static ArenaBattleView getArenaBattle(UUID battleId) {
        TrackedGymBattle tracked = ACTIVE_GYM_BATTLES.get(battleId);
        // Returns null both for unknown ids and for battles that have ended but are not yet
        // removed.
        if (tracked == null || tracked.battle == null || tracked.battle.getEnded()) return null;

        String left = "(Unknown)";
        String right = "(Unknown)";
        // Unlike getActiveArenaBattles, this builds both names only from player profiles, so a
        // single-player battle keeps "(Unknown)" on the right.
        List<ServerPlayer> players = tracked.battle.getPlayers();
        if (!players.isEmpty() && players.get(0) != null) {
            left = players.get(0).getGameProfile().getName();
        }
        if (players.size() > 1 && players.get(1) != null) {
            right = players.get(1).getGameProfile().getName();
        }
        return new ArenaBattleView(battleId, tracked.plotIndex, left, right, Set.copyOf(tracked.participantIds), tracked.spectatorIds.size());
    }

    /**
     * Teleports {@code spectator} to arena {@code battleId}'s plot void and adds them as a spectator,
     * so they can watch the live battle alongside its participants. Returns {@code null} on success,
     * or a reason string if the battle is unknown/ended, the spectator is already involved, or
     * Cobblemon otherwise rejected the spectate request.
     */
    public static String spectateArenaBattle(ServerPlayer spectator, UUID battleId) {
        // Checks run in this order: the spectator's own preference, every participant's
        // preference, then participation. The first failure decides which reason string comes
        // back.
        if (spectator == null || battleId == null) return "Invalid arena battle request.";

        TrackedGymBattle tracked = ACTIVE_GYM_BATTLES.get(battleId);
        if (tracked == null || tracked.battle == null || tracked.battle.getEnded()) {
            return "That arena battle is no longer active.";
        }

        UUID spectatorId = spectator.getUUID();
        if (!ServerPreferenceStore.allowsArenaBattleSpectators(spectatorId)) {
            return "Arena spectating is disabled in your cinematic preferences.";
        }
        if (!allParticipantsAllowArenaSpectators(tracked.participantIds)) {
            return "A participant in this battle has disabled arena spectators.";
        }

        if (tracked.participantIds.contains(spectatorId)) {
            return "You are already participating in that battle.";
        }

        MinecraftServer server = spectator.server;
        if (server == null) return "Server unavailable.";

        ServerLevel gymVoid = server.getLevel(GymEngine.GYM_VOID);
        if (gymVoid == null) return "Gym void dimension is unavailable.";

        // Cobblemon's spectate handler needs a participating player as its target, so the first
        // online participant other than the spectator is used.
        ServerPlayer target = resolveOnlineParticipant(server, tracked.participantIds, spectatorId);
        if (target == null) return "No active trainer found for that arena battle.";

        GymRepository repository = GymRepository.get(server);
        String gymName = repository.getPlotGymName(tracked.plotIndex);
        BlockPos plotOrigin = GymEngine.getPlotOrigin(tracked.plotIndex);
        // The spectator point is resolved from the gym stored for this plot, offset by the plot
        // origin. Without one the request is refused before any teleport.
        Vec3 spectatorPoint = Gym.resolvePoint(server, gymName, plotOrigin, GymPosition.SPECTATORS);
        if (spectatorPoint == null) {
            return "This arena is missing a spectator point. Spectating is not allowed.";
        }

        // The spectator's current overworld location is stored before the teleport so that
        // exitToLastVanillaOrSpawn can send them back later.
        repository.updateLastVanillaLocation(spectator);
        spectator.teleportTo(gymVoid, spectatorPoint.x, spectatorPoint.y, spectatorPoint.z, spectator.getYRot(), spectator.getXRot());

        // The handler gives no result of its own, so success is judged by whether the battle's
        // spectator set now holds the player. On rejection the player is sent back out of the void
        // right away.
        SpectateBattleHandler.INSTANCE.spectateBattle(target, spectator);
        if (!tracked.battle.getSpectators().contains(spectatorId)) {
            GymTeleport.exitToLastVanillaOrSpawn(spectator);
            return "Cobblemon rejected spectating for that battle.";
        }

        // Recording the spectator here lets cleanupTrackedBattle remove them from the battle's own
        // spectator set when tracking ends.
        tracked.spectatorIds.add(spectatorId);
        BattleSpectatorHooks.autoJoinCameraIfAllowedWithRetry(tracked.battle, spectatorId);
        return null;
    }

    /**
     * Each non-null participant must allow arena spectators. A null or empty set passes, and null
     * ids are skipped instead of counting as a refusal.
     */
    private static boolean allParticipantsAllowArenaSpectators(Set<UUID> participantIds) {
        if (participantIds == null || participantIds.isEmpty()) {
            return true;
        }
        for (UUID participantId : participantIds) {
            if (participantId == null) continue;
            if (!ServerPreferenceStore.allowsArenaBattleSpectators(participantId)) {
                return false;
            }
        }
        return true;
    }

    /** Records a spectator joining a tracked arena battle. */
    public static void recordSpectator(UUID battleId, UUID spectatorId) {
        TrackedGymBattle tracked = ACTIVE_GYM_BATTLES.get(battleId);
        if (tracked == null || spectatorId == null) return;
        tracked.spectatorIds.add(spectatorId);
    }

    /** Forgets a previously-recorded spectator (e.g. they stopped spectating this battle). */
    public static void removeSpectator(UUID battleId, UUID spectatorId) {
        TrackedGymBattle tracked = ACTIVE_GYM_BATTLES.get(battleId);
        if (tracked == null || spectatorId == null) return;
        tracked.spectatorIds.remove(spectatorId);
    }

    public static void removeSpectatorAndExitArena(UUID battleId, ServerPlayer spectator) {
        TrackedGymBattle tracked = ACTIVE_GYM_BATTLES.get(battleId);
        if (tracked == null || spectator == null) return;
        UUID spectatorId = spectator.getUUID();
        // The spectator is removed from tracking whether or not a teleport follows.
        boolean wasTrackedSpectator = tracked.spectatorIds.remove(spectatorId);
        boolean isParticipant = tracked.participantIds.contains(spectatorId);
        // Only teleport out players who are still standing in this battle's plot.
        boolean stillInTrackedPlot = spectator.level().dimension() == GymEngine.GYM_VOID
            && GymEngine.getPlotIndexAt(spectator.blockPosition()) == tracked.plotIndex;
        // Together these conditions teleport only a player standing in this battle's plot who is
        // either a tracked spectator or not a participant. For example, a participant in the plot
        // who never spectated stays put, while any listed spectator who already left the void is
        // not moved.
        if (wasTrackedSpectator || (!isParticipant && stillInTrackedPlot)) {
            if (stillInTrackedPlot) {
                GymTeleport.exitToLastVanillaOrSpawn(spectator);
            }
        }
    }

    /**
     * Returns an immutable copy, or an empty set for an unknown battle, so callers cannot change
     * the tracked entry.
     */
    public static Set<UUID> getTrackedParticipantIds(UUID battleId) {
        TrackedGymBattle tracked = ACTIVE_GYM_BATTLES.get(battleId);
        if (tracked == null) return Set.of();
        return Set.copyOf(tracked.participantIds);
    }

    public static Set<UUID> getTrackedSpectatorIds(UUID battleId) {
        TrackedGymBattle tracked = ACTIVE_GYM_BATTLES.get(battleId);
        if (tracked == null) return Set.of();
        return Set.copyOf(tracked.spectatorIds);
    }

    /**
     * Registers a battle only if at least one non-null player is in the gym void. The first such
     * player's block position sets the plot index, and every non-null player becomes a
     * participant. Ordinary battles elsewhere are ignored, and a repeated id replaces the earlier
     * entry.
     */
    private static void onBattleStartedPost(BattleStartedEvent.Post event) {
        PokemonBattle battle = event.getBattle();
        if (battle == null) return;

        UUID battleId = battle.getBattleId();
        if (battleId == null) return;
        List<ServerPlayer> players = battle.getPlayers();
        if (players.isEmpty()) return;

        ServerPlayer voidPlayer = null;
        for (ServerPlayer player : players) {
            if (player == null) continue;
            if (player.level().dimension() == GymEngine.GYM_VOID) {
                voidPlayer = player;
                break;
            }
        }
        if (voidPlayer == null) return;

        int plotIndex = GymEngine.getPlotIndexAt(voidPlayer.blockPosition());
        Set<UUID> participantIds = new HashSet<>();
        for (ServerPlayer p : players) {
            if (p != null) participantIds.add(p.getUUID());
        }
        ACTIVE_GYM_BATTLES.put(battleId, new TrackedGymBattle(battle, plotIndex, participantIds));
    }

    /**
     * Runs after Cobblemon places a sent-out Pokémon, and only for tracked battles that are still
     * live. The entity is matched to its active battle slot by Pokémon UUID before it is moved.
     */
    private static void onPokemonSentPost(PokemonSentEvent.Post event) {
        if (event == null || event.getPokemonEntity() == null) return;

        UUID battleId = event.getPokemonEntity().getBattleId();
        if (battleId == null) return;

        TrackedGymBattle tracked = ACTIVE_GYM_BATTLES.get(battleId);
        if (tracked == null || tracked.battle == null || tracked.battle.getEnded()) return;

        UUID sentPokemonId = event.getPokemon() != null ? event.getPokemon().getUuid() : null;
        if (sentPokemonId == null) return;

        final ActiveBattlePokemon activeBattlePokemon = findActiveBattlePokemon(tracked.battle, sentPokemonId);
        if (activeBattlePokemon == null) return;

        Vec3 target = resolveForcedArenaSendOutPosition(tracked.battle, activeBattlePokemon);
        if (target == null) return;

        // After the move, velocity is zeroed so the entity does not keep drifting from the forced
        // spot. The active slot's recorded position is updated so later position lookups agree
        // with the entity.
        EntityExtensionsKt.setPositionSafely(event.getPokemonEntity(), target);
        event.getPokemonEntity().setDeltaMovement(Vec3.ZERO);
        activeBattlePokemon.setPosition(new Pair(event.getLevel(), event.getPokemonEntity().position()));

        // The Pokémon faces its nearest live opponent, or the configured opposing slot if none is
        // found. That opponent is then turned back toward it, so both face each other.
        Vec3 lookTarget = resolveLookTarget(tracked.battle, activeBattlePokemon, event.getPokemonEntity().position());
        forceFaceTarget(event.getPokemonEntity(), lookTarget);

        ActiveBattlePokemon opponent = findNearestOpposingActive(tracked.battle, activeBattlePokemon, event.getPokemonEntity().position());
        if (opponent != null && opponent.getBattlePokemon() != null && opponent.getBattlePokemon().getEntity() != null) {
            forceFaceTarget(opponent.getBattlePokemon().getEntity(), event.getPokemonEntity().position());
        }
    }

    /**
     * Maps the Pokémon's side and slot letter onto the gym's team slot for this plot. A missing
     * second-slot point falls back to the first slot of the same team. A missing first-slot point,
     * a blank gym name or an untracked battle gives null, which leaves the entity where Cobblemon
     * put it.
     */
    public static Vec3 resolveForcedArenaSendOutPosition(PokemonBattle battle, ActiveBattlePokemon activeBattlePokemon) {
        if (battle == null || activeBattlePokemon == null) return null;

        TrackedGymBattle tracked = ACTIVE_GYM_BATTLES.get(battle.getBattleId());
        if (tracked == null || tracked.battle == null || tracked.battle.getEnded()) return null;

        MinecraftServer server = resolveBattleServer(tracked.battle);
        if (server == null) return null;

        GymRepository repository = GymRepository.get(server);
        String gymName = repository.getPlotGymName(tracked.plotIndex);
        BlockPos plotOrigin = GymEngine.getPlotOrigin(tracked.plotIndex);
        if (gymName == null || gymName.isBlank()) return null;

        boolean side1IsTeamA = isSide1TeamA(server, gymName, plotOrigin, tracked.battle);
        GymPosition desiredSlot = resolveArenaPokemonSlot(activeBattlePokemon, side1IsTeamA);

        Vec3 target = Gym.resolvePoint(server, gymName, plotOrigin, desiredSlot);
        if (target != null) {
            return target;
        }

        if (desiredSlot == GymPosition.TEAM_A_POKEMON_2) {
            return Gym.resolvePoint(server, gymName, plotOrigin, GymPosition.TEAM_A_POKEMON_1);
        }
        if (desiredSlot == GymPosition.TEAM_B_POKEMON_2) {
            return Gym.resolvePoint(server, gymName, plotOrigin, GymPosition.TEAM_B_POKEMON_1);
        }
        return null;
    }

    /**
     * Linear scan of the battle's active slots, matching on the battle Pokémon's UUID; empty slots
     * are skipped and no match gives null.
     */
    public static ActiveBattlePokemon findActiveBattlePokemon(PokemonBattle battle, UUID pokemonUuid) {
        if (battle == null || pokemonUuid == null) return null;

        for (ActiveBattlePokemon active : battle.getActivePokemon()) {
            if (active == null || active.getBattlePokemon() == null) continue;
            if (pokemonUuid.equals(active.getBattlePokemon().getUuid())) {
                return active;
            }
        }
        return null;
    }

    /**
     * Uses the server of the first player that has one, so a battle without players gives null and
     * the callers skip repositioning.
     */
    private static MinecraftServer resolveBattleServer(PokemonBattle battle) {
        if (battle == null) return null;
        for (ServerPlayer player : battle.getPlayers()) {
            if (player != null && player.server != null) {
                return player.server;
            }
        }
        return null;
    }

    /**
     * Slot letter 'a', in either case, is slot 1 and any other letter is slot 2. For example, a
     * side-2 Pokémon with letter 'b' when side1IsTeamA is true gives onSide1 false, teamA = (false
     * == true) = false, and so TEAM_B_POKEMON_2.
     */
    private static GymPosition resolveArenaPokemonSlot(ActiveBattlePokemon activeBattlePokemon, boolean side1IsTeamA) {
        boolean onSide1 = activeBattlePokemon.getSide() == activeBattlePokemon.getBattle().getSide1();
        boolean teamA = onSide1 == side1IsTeamA;
        boolean slotTwo = Character.toLowerCase(activeBattlePokemon.getLetter()) != 'a';

        if (teamA) {
            return slotTwo ? GymPosition.TEAM_A_POKEMON_2 : GymPosition.TEAM_A_POKEMON_1;
        }
        return slotTwo ? GymPosition.TEAM_B_POKEMON_2 : GymPosition.TEAM_B_POKEMON_1;
    }

    /**
     * Returns the same slot number on the other team, so TEAM_A_POKEMON_2 faces TEAM_B_POKEMON_2.
     * The default branch covers every other GymPosition constant.
     */
    private static GymPosition resolveOpposingArenaPokemonSlot(ActiveBattlePokemon activeBattlePokemon, boolean side1IsTeamA) {
        GymPosition self = resolveArenaPokemonSlot(activeBattlePokemon, side1IsTeamA);
        return switch (self) {
            case TEAM_A_POKEMON_1 -> GymPosition.TEAM_B_POKEMON_1;
            case TEAM_A_POKEMON_2 -> GymPosition.TEAM_B_POKEMON_2;
            case TEAM_B_POKEMON_1 -> GymPosition.TEAM_A_POKEMON_1;
            case TEAM_B_POKEMON_2 -> GymPosition.TEAM_A_POKEMON_2;
            default -> null;
        };
    }

    /**
     * Decides which battle side stands at the gym's team A trainer point by comparing the summed
     * squared distances of the direct and swapped pairings. For example, a side 1 anchor at
     * (0,0,0), a side 2 anchor at (10,0,0), team A at (9,0,0) and team B at (1,0,0) give direct
     * 81+81=162 against swapped 1+1=2, so side 1 is team B.
     */
    private static boolean isSide1TeamA(MinecraftServer server, String gymName, BlockPos plotOrigin, PokemonBattle battle) {
        Vec3 teamATrainer = Gym.resolvePoint(server, gymName, plotOrigin, GymPosition.TEAM_A_TRAINER_1);
        Vec3 teamBTrainer = Gym.resolvePoint(server, gymName, plotOrigin, GymPosition.TEAM_B_TRAINER_1);
        Vec3 side1Anchor = resolveSideAnchor(battle.getSide1());
        Vec3 side2Anchor = resolveSideAnchor(battle.getSide2());

        // With any point missing the pairing cannot be compared, so side 1 is taken as team A.
        // Ties in the comparison below also favour side 1 as team A.
        if (teamATrainer == null || teamBTrainer == null || side1Anchor == null || side2Anchor == null) {
            return true;
        }

        double direct = side1Anchor.distanceToSqr(teamATrainer) + side2Anchor.distanceToSqr(teamBTrainer);
        double swapped = side1Anchor.distanceToSqr(teamBTrainer) + side2Anchor.distanceToSqr(teamATrainer);
        return direct <= swapped;
    }

    /**
     * Averages the initial positions of the side's entity-backed actors; other actors and null
     * positions are skipped. For example, actors at (0,64,0) and (4,64,2) give (2,64,1). When no
     * position counts, it returns null instead of dividing by zero.
     */
    private static Vec3 resolveSideAnchor(BattleSide side) {
        if (side == null || side.getActors() == null || side.getActors().length == 0) return null;

        Vec3 sum = Vec3.ZERO;
        int count = 0;
        for (BattleActor actor : side.getActors()) {
            if (!(actor instanceof EntityBackedBattleActor<?> entityActor)) continue;
            Vec3 initial = entityActor.getInitialPos();
            if (initial != null) {
                sum = sum.add(initial);
                count++;
            }
        }
        if (count <= 0) return null;
        return sum.scale(1.0 / count);
    }

    /**
     * Prefers the live position of the nearest opposing Pokémon. Only when there is none does it
     * fall back to the configured opposing slot point, with the same second-to-first slot fallback
     * as the send-out position.
     */
    private static Vec3 resolveLookTarget(PokemonBattle battle, ActiveBattlePokemon activeBattlePokemon, Vec3 selfPosition) {
        final ActiveBattlePokemon nearestOpponent = findNearestOpposingActive(battle, activeBattlePokemon, selfPosition);
        if (nearestOpponent != null) {
            Vec3 livePos = resolveActivePokemonPosition(nearestOpponent);
            if (livePos != null) return livePos;
        }

        TrackedGymBattle tracked = ACTIVE_GYM_BATTLES.get(battle.getBattleId());
        if (tracked == null || tracked.battle == null || tracked.battle.getEnded()) return null;

        MinecraftServer server = resolveBattleServer(tracked.battle);
        if (server == null) return null;

        GymRepository repository = GymRepository.get(server);
        String gymName = repository.getPlotGymName(tracked.plotIndex);
        BlockPos plotOrigin = GymEngine.getPlotOrigin(tracked.plotIndex);
        if (gymName == null || gymName.isBlank()) return null;

        boolean side1IsTeamA = isSide1TeamA(server, gymName, plotOrigin, tracked.battle);
        GymPosition opposingSlot = resolveOpposingArenaPokemonSlot(activeBattlePokemon, side1IsTeamA);
        if (opposingSlot == null) return null;

        Vec3 target = Gym.resolvePoint(server, gymName, plotOrigin, opposingSlot);
        if (target != null) return target;

        if (opposingSlot == GymPosition.TEAM_A_POKEMON_2) {
            return Gym.resolvePoint(server, gymName, plotOrigin, GymPosition.TEAM_A_POKEMON_1);
        }
        if (opposingSlot == GymPosition.TEAM_B_POKEMON_2) {
            return Gym.resolvePoint(server, gymName, plotOrigin, GymPosition.TEAM_B_POKEMON_1);
        }
        return null;
    }

    /**
     * Skips the Pokémon itself, its own side, empty slots and Pokémon marked gone, then keeps the
     * smallest squared distance. On an exact tie the first candidate found is kept.
     */
    private static ActiveBattlePokemon findNearestOpposingActive(PokemonBattle battle,
                                                                 ActiveBattlePokemon activeBattlePokemon,
                                                                 Vec3 from) {
        if (battle == null || activeBattlePokemon == null || from == null) return null;

        ActiveBattlePokemon nearest = null;
        double nearestDistSq = Double.MAX_VALUE;

        for (ActiveBattlePokemon candidate : battle.getActivePokemon()) {
            if (candidate == null || candidate == activeBattlePokemon) continue;
            if (candidate.getSide() == activeBattlePokemon.getSide()) continue;
            if (candidate.getBattlePokemon() == null || candidate.isGone()) continue;

            Vec3 candidatePos = resolveActivePokemonPosition(candidate);
            if (candidatePos == null) continue;

            double distSq = from.distanceToSqr(candidatePos);
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * The live entity's position wins. Without an entity, the position recorded on the active slot
     * is used, which the send-out handler keeps updated.
     */
    private static Vec3 resolveActivePokemonPosition(ActiveBattlePokemon activeBattlePokemon) {
        if (activeBattlePokemon == null || activeBattlePokemon.getBattlePokemon() == null) return null;

        if (activeBattlePokemon.getBattlePokemon().getEntity() != null) {
            return activeBattlePokemon.getBattlePokemon().getEntity().position();
        }

        Pair<ServerLevel, Vec3> position = activeBattlePokemon.getPosition();
        return position != null ? position.getSecond() : null;
    }

    /**
     * Minecraft yaw 0 faces +Z, while atan2(dz, dx) measures from +X, hence the -90. A target
     * straight along +Z gives atan2 = 90 and yaw 0, and one along +X gives yaw -90. Body and head
     * are set as well so all three rotations match.
     */
    private static void forceFaceTarget(LivingEntity entity, Vec3 target) {
        if (entity == null || target == null) return;

        double dx = target.x - entity.getX();
        double dz = target.z - entity.getZ();
        // When the target is almost straight above or below, atan2(0, 0) would give an arbitrary
        // heading, so the entity keeps its current rotation.
        if ((dx * dx) + (dz * dz) <= 1.0E-8) return;

        float yaw = (float)(Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        entity.setYRot(yaw);
        entity.setYBodyRot(yaw);
        entity.setYHeadRot(yaw);
    }

    /**
     * Ends tracking in one of three ways. A null entry is dropped. A closed plot is cleaned
     * without a countdown. An ended battle starts the plot's closing countdown once every online
     * participant is back in the plot, or after the wait limit. For example, an end first seen at
     * tick 1000 with players still away counts down at tick 1300.
     */
    public static void serverTick(MinecraftServer server) {
        if (ACTIVE_GYM_BATTLES.isEmpty()) return;

        GymRepository data = GymRepository.get(server);
        long nowTick = server.getTickCount();
        List<UUID> finished = new ArrayList<>();

        for (Map.Entry<UUID, TrackedGymBattle> entry : ACTIVE_GYM_BATTLES.entrySet()) {
            UUID battleId = entry.getKey();
            TrackedGymBattle tracked = entry.getValue();
            if (tracked == null || tracked.battle == null) {
                finished.add(battleId);
                continue;
            }

            if (!data.isPlotActive(tracked.plotIndex)) {
                cleanupTrackedBattle(tracked);
                finished.add(battleId);
                continue;
            }

            if (!tracked.battle.getEnded()) continue;
            // The -1 sentinel marks an end not yet seen, so the first tick that sees the battle
            // ended stamps it and later ticks measure the wait from there.
            if (tracked.endDetectedTick < 0L) {
                tracked.endDetectedTick = nowTick;
            }

            boolean participantsReturned = areParticipantsBackInPlot(server, tracked.plotIndex, tracked.participantIds);
            if (!participantsReturned) {
                long waited = nowTick - tracked.endDetectedTick;
                if (waited < POST_BATTLE_WAIT_FOR_RETURN_TICKS) {
                    continue;
                }
            }

            GymEngine.startClosingCountdown(server, tracked.plotIndex);
            cleanupTrackedBattle(tracked);
            finished.add(battleId);
        }

        // Entries are removed only after the loop, using the ids collected in it.
        for (UUID battleId : finished) {
            ACTIVE_GYM_BATTLES.remove(battleId);
        }
    }

    /**
     * Cleans and removes every battle tracked on the closed plot without starting a countdown,
     * since the plot is already closed.
     */
    public static void onPlotClosed(int plotIndex) {
        if (ACTIVE_GYM_BATTLES.isEmpty()) return;

        List<UUID> toRemove = new ArrayList<>();
        for (Map.Entry<UUID, TrackedGymBattle> entry : ACTIVE_GYM_BATTLES.entrySet()) {
            TrackedGymBattle tracked = entry.getValue();
            if (tracked == null || tracked.plotIndex != plotIndex) continue;
            cleanupTrackedBattle(tracked);
            toRemove.add(entry.getKey());
        }

        for (UUID battleId : toRemove) {
            ACTIVE_GYM_BATTLES.remove(battleId);
        }
    }

    /**
     * Returns the first online participant other than the spectator in the set's iteration order,
     * which is unspecified, or null when all of them are offline.
     */
    private static ServerPlayer resolveOnlineParticipant(MinecraftServer server, Set<UUID> participantIds, UUID spectatorId) {
        if (server == null || participantIds == null || participantIds.isEmpty()) return null;
        for (UUID participantId : participantIds) {
            if (participantId == null || participantId.equals(spectatorId)) continue;
            ServerPlayer participant = server.getPlayerList().getPlayer(participantId);
            if (participant != null) {
                return participant;
            }
        }
        return null;
    }

    /**
     * Ends the camera sequence keyed by the battle id and removes every tracked spectator from the
     * battle's own spectator set. The map entry is left alone, so each caller removes it
     * afterwards.
     */
    private static void cleanupTrackedBattle(TrackedGymBattle tracked) {
        if (tracked == null || tracked.battle == null) return;
        CameraEngine.endSequence(tracked.battle.getBattleId());
        // If there are lingering spectators, their registration should be cleared.
        for (UUID spectatorId : tracked.spectatorIds) {
            tracked.battle.getSpectators().remove(spectatorId);
        }
        tracked.spectatorIds.clear();
    }

    /**
     * Offline participants are skipped, so a battle whose participants all disconnected counts as
     * returned. Any online participant outside the void or in another plot gives false.
     */
    private static boolean areParticipantsBackInPlot(MinecraftServer server, int plotIndex, Set<UUID> participantIds) {
        if (participantIds == null || participantIds.isEmpty()) return true;
        for (UUID id : participantIds) {
            ServerPlayer sp = server.getPlayerList().getPlayer(id);
            if (sp == null) continue; // offline/disconnected; ignore for countdown purposes
            if (sp.level().dimension() != GymEngine.GYM_VOID) return false;
            if (GymEngine.getPlotIndexAt(sp.blockPosition()) != plotIndex) return false;
        }
        return true;
    }

    /**
     * One tracked battle. Participants are fixed at battle start as an immutable copy, while
     * spectators change through the spectate calls and so use a concurrent set. endDetectedTick
     * stays -1 until serverTick first sees the battle ended.
     */
    private static final class TrackedGymBattle {
        private final PokemonBattle battle;
        private final int plotIndex;
        private final Set<UUID> participantIds;
        private final Set<UUID> spectatorIds;
        private long endDetectedTick = -1L;

        private TrackedGymBattle(PokemonBattle battle, int plotIndex, Set<UUID> participantIds) {
            this.battle = battle;
            this.plotIndex = plotIndex;
            this.participantIds = participantIds == null ? Set.of() : Set.copyOf(participantIds);
            this.spectatorIds = ConcurrentHashMap.newKeySet();
        }
    }
}
