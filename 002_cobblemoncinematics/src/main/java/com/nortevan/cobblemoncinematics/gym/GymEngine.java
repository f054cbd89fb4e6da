/*
 * Stages Cobblemon battles in arena plots inside a dedicated void dimension and tears those plots
 * down again. startPvE and startPvP pick a free plot, paste the gym there and record it as active
 * in GymRepository. They then drive a three-stage client loading screen on fixed tick delays,
 * teleport the participants, and start the battle either at once or through an intro camera
 * sequence. serverTick schedules a close for plots left empty past a grace period and pushes
 * countdown HUD updates. When a plot's closing tick arrives, forceClosePlot evacuates players,
 * wipes its blocks and entities, and releases its persistent state.
 */
package com.nortevan.cobblemoncinematics.gym;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;
import com.nortevan.cobblemoncinematics.camera.CameraEngine;
import com.nortevan.cobblemoncinematics.camera.cameraSequence.IntroCameraSequence;
import com.nortevan.cobblemoncinematics.common.DelayedTaskHandler;
import com.nortevan.cobblemoncinematics.common.loading.ServerLoader;
import com.nortevan.cobblemoncinematics.gym.data.GymRepository;
import com.nortevan.cobblemoncinematics.gymio.GymDescriptor;
import com.nortevan.cobblemoncinematics.gymio.GymRegistry;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.gym.S2CGymCloseHudPayload;
import com.nortevan.cobblemoncinematics.network.payload.loading.S2CBeginLoadingScreenPart1Payload;
import com.nortevan.cobblemoncinematics.network.payload.loading.S2CBeginLoadingScreenPart3Payload;
import com.nortevan.cobblemoncinematics.network.payload.loading.S2COpenLoadingScreenPart2Payload;
import com.nortevan.cobblemoncinematics.preferences.BattleKind;
import com.nortevan.cobblemoncinematics.preferences.ServerPreferenceStore;
import com.nortevan.cobblemoncinematics.sounds.SoundUtils;
import com.nortevan.cobblemoncinematics.sounds.Sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder; plot ownership, activity and closing times live in GymRepository, while the
 * only state held here is the in-memory countdown cache.
 */
public final class GymEngine {
    private GymEngine() {}

    /**
     * Wraps any message into a literal chat component so every failure here surfaces as a
     * CommandSyntaxException carrying plain text.
     */
    private static final DynamicCommandExceptionType ERROR = new DynamicCommandExceptionType(msg -> Component.literal(String.valueOf(msg)));

    /**
     * Every arena is pasted into this level; the start methods throw if it is not loaded, and
     * forceClosePlot keeps the plot active instead.
     */
    public static final ResourceKey<Level> GYM_VOID = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("cobblemoncinematiccombat", "cinematic_void")
    );

    /**
     * Plots are laid out along Z only. Both getPlotOrigin and getPlotIndexAt use this spacing, so
     * changing it remaps every stored plot index to different ground.
     */
    public static final int PLOT_SPACING_BLOCKS = 640;
    public static final BlockPos PLOT_BASE = new BlockPos(0, 100, 0);

    /**
     * 200 ticks is 10 seconds at 20 ticks per second; the countdown maths in serverTick relies on
     * these two constants agreeing.
     */
    public static final int CLOSE_DELAY_TICKS = 200;
    public static final int CLOSE_DELAY_SECONDS = 10;
    /**
     * Extra ticks added on top of the countdown, so the HUD holds at 10 seconds for 50 ticks
     * before it starts dropping.
     */
    private static final int CLOSE_HUD_INTRO_TICKS = 50;
    /**
     * Wall-clock milliseconds, compared with the creation time recorded from
     * System.currentTimeMillis, unlike the closing times, which are server ticks.
     */
    private static final long EMPTY_CLOSE_GRACE_MS = 60_000L;
    /**
     * Last seconds value sent per plot index, used to send the HUD only when the number changes.
     * It is held in memory only and removed whenever a countdown starts or a plot closes or fails
     * to close.
     */
    private static final Map<Integer, Integer> LAST_SENT_SECONDS = new HashMap<>();

    /**
     * Clear extent in blocks from the plot origin (X, Y, Z) used when no template size can be
     * found for the plot's gym.
     */
    private static final BlockPos FALLBACK_CLEAR_SIZE = new BlockPos(64, 32, 96);
    /**
     * Vanilla block-update flags 16 (known shape, no neighbour shape updates) and 32 (suppress
     * drops), so clearing a plot does not cascade updates or spill items.
     */
    private static final int CLEAR_SETBLOCK_FLAGS = 16 | 32;

    // ---------------------------
    // Public API
    // ---------------------------

    public static int start(ServerPlayer player, String gymName, int count, Integer optionalPlotIndex) throws CommandSyntaxException {
        // Rejects every call with a command error before using any argument.
        throw ERROR.create("Manual gym creation is disabled while arena staging is finalized.");
    }

    public static void startPvE(Gym gym, ServerPlayer player, PokemonEntity pokemonEntity, UUID leadingPokemon) throws CommandSyntaxException {
        MinecraftServer server = player.server;
        ServerLevel voidLevel = server.getLevel(GYM_VOID);
        if (voidLevel == null) {
            throw ERROR.create("Gym void dimension not loaded/found: " + GYM_VOID.location());
        }

        // ---- Plot allocation (persistent): earliest available plot, skipping active ones
        GymRepository data = GymRepository.get(server);
        // The repository's earliest free plot is only a starting point; the loop walks upward
        // until it finds one not marked active.
        int plotIndex = data.findEarliestAvailablePlot();

        while (data.isPlotActive(plotIndex)){
            plotIndex++;
        }
        // For example, plot 2 gives origin (0, 100, 1280).
        BlockPos origin = getPlotOrigin(plotIndex);

        // Force-load chunk then paste
        voidLevel.getChunkAt(origin);
        // The chunk at the origin is fetched first so the paste lands in a loaded chunk.
        gym.placeGymOrThrow(origin);

        // Mark in-use immediately
        UUID ownerId = player.getUUID();
        // The plot is persisted as active before any delayed task runs, so another start in the
        // meantime skips past it.
        data.setPlotActive(plotIndex, true);
        data.setPlotCreated(plotIndex, System.currentTimeMillis(), ownerId);
        data.clearPlotClosingAt(plotIndex);
        data.setPlotGymName(plotIndex, gym.getName());
        data.updateLastVanillaLocation(player);

        // One session id ties together the three loading-screen payloads sent to this player.
        UUID sessionId = UUID.randomUUID();
        String arenaDisplayName = gym.getDisplayName();
        ModNetworking.sendToPlayer(player, new S2CBeginLoadingScreenPart1Payload(sessionId));
        data.setDirty();

        // After 110 ticks (5.5 s) of the first loading stage, the player is moved into the arena
        // and the opponent is staged.
        DelayedTaskHandler.register(110, () -> {
            gym.TeleportEntity(player, GymPosition.TEAM_A_TRAINER_1);
            // A new entity is built in the void level around the same Pokemon object, so the wild
            // encounter moves into the arena rather than being recreated from scratch.
            PokemonEntity wild = new PokemonEntity(server.getLevel(GYM_VOID), pokemonEntity.getPokemon(), CobblemonEntities.POKEMON);
            Vec3 wildPokemonSpot = Gym.resolvePoint(server, gym.getName(), origin, "TEAM_B_POKEMON_1");
            wild.setPos(wildPokemonSpot);
            faceEntityTowards(wild, player.position());
            // AI stays off and motion is zeroed so the Pokemon holds its pose facing the player
            // during the intro; startBattle turns AI back on.
            wild.setNoAi(true);
            wild.setDeltaMovement(Vec3.ZERO);
            server.getLevel(GYM_VOID).addFreshEntity(wild);

            // Remove the original wild Pokemon after replacing it in the gym
            pokemonEntity.discard();

            // Stage two carries both sides' ids and display names, using the Pokemon's display
            // name in place of a second trainer.
            ModNetworking.sendToPlayer(player, new S2COpenLoadingScreenPart2Payload(sessionId,
                    player.getUUID(), player.getGameProfile().getName(),
                    wild.getUUID(), wild.getPokemon().getDisplayName(true).getString()));

            // 100 ticks later the client loader begins; the callback runs once the loader reports
            // the listed players ready.
            DelayedTaskHandler.register(100, ()
                    -> ServerLoader.startClientLoader(List.of(player), () -> {
                        ModNetworking.sendToPlayer(player, new S2CBeginLoadingScreenPart3Payload(sessionId, arenaDisplayName));
                        List<ServerPlayer> players = new ArrayList<>();
                        players.add(player);
                        List<ServerPlayer> soundTargets = ServerPreferenceStore.filterSoundTargets(players);
                        gym.playAnnouncer(soundTargets, Sounds.INTRO_SOUND);
                        // The player's eyes are turned toward the wild Pokemon so the intro starts
                        // with them facing each other.
                        player.lookAt(EntityAnchorArgument.Anchor.EYES, wild.getPosition(0));
                        // Reusable "start battle" action (optionally triggered at end of cutscene)
                        Vec3 center = gym.resolveCenter();
                        // Starting the battle re-enables AI, opens a PvE battle led by the given
                        // party member, and plays music at the arena centre to players who accept
                        // sounds.
                        Runnable startBattle = () -> {
                            wild.setNoAi(false);
                            wild.setDeltaMovement(Vec3.ZERO);
                            BattleBuilder.INSTANCE.pve(player, wild, leadingPokemon);
                            SoundUtils.playToPlayers(
                                    soundTargets,
                                    Sounds.MUSIC_SOUND,
                                    SoundSource.MUSIC,
                                    center.x,
                                    center.y,
                                    center.z,
                                    1.0f,
                                    1.0f
                            );
                        };
                        // Only players whose preferences allow cameras for wild battles watch the
                        // intro; if nobody does, the battle starts immediately and no sequence is
                        // created.
                        List<ServerPlayer> cameraTargets = ServerPreferenceStore.filterCameraWatchers(
                                players,
                                BattleKind.WILD
                        );
                        if (cameraTargets.isEmpty()) {
                            startBattle.run();
                            return;
                        }

                        // startBattle is handed to the camera sequence rather than run here, so
                        // the battle begins from the sequence when it is watched.
                        IntroCameraSequence sequence = CameraEngine.createIntroCamera(
                                player.getUUID(), player, wild, startBattle
                        );
                        // Each camera-eligible player is registered as a watcher of the same
                        // sequence.
                        for (ServerPlayer participant : cameraTargets) {
                            sequence.watch(participant.getUUID());
                        }
                    }));
        });
    }


    // ---------------------------
    // PvP API
    // ---------------------------

    public static void startPvP(Gym gym, ServerPlayer player1, ServerPlayer player2, Integer optionalPlotIndex, BattleFormat battleFormat) throws CommandSyntaxException {
        MinecraftServer server = player1.server;
        ServerLevel voidLevel = server.getLevel(GYM_VOID);
        if (voidLevel == null) {
            throw ERROR.create("Gym void dimension not loaded/found: " + GYM_VOID.location());
        }

        // ---- Plot allocation (persistent): requested or earliest available plot, skipping active ones
        GymRepository data = GymRepository.get(server);
        // A requested plot index is also only a starting point: if it is active, the loop moves on
        // to the next free index above it.
        int plotIndex = optionalPlotIndex != null ? optionalPlotIndex : data.findEarliestAvailablePlot();
        while (data.isPlotActive(plotIndex)){
            plotIndex++;
        }
        BlockPos origin = getPlotOrigin(plotIndex);
        // Force-load chunk then paste
        voidLevel.getChunkAt(origin);
        gym.placeGymOrThrow(origin);

        // Mark in-use immediately
        UUID ownerId = player1.getUUID();
        data.setPlotActive(plotIndex, true);
        data.setPlotCreated(plotIndex, System.currentTimeMillis(), ownerId);
        data.clearPlotClosingAt(plotIndex);
        data.setPlotGymName(plotIndex, gym.getName());
        // Both players' current vanilla positions are stored so they can be returned there when
        // the plot closes.
        data.updateLastVanillaLocation(player1);
        data.updateLastVanillaLocation(player2);

        UUID sessionId = UUID.randomUUID();
        String arenaDisplayName = gym.getDisplayName();
        ModNetworking.sendToPlayer(player1, new S2CBeginLoadingScreenPart1Payload(sessionId));
        ModNetworking.sendToPlayer(player2, new S2CBeginLoadingScreenPart1Payload(sessionId));

        data.setDirty();

        DelayedTaskHandler.register(110, () -> {
            // Player one takes the team A trainer spot and player two the team B spot, matching
            // the order used in the payloads below.
            gym.TeleportEntity(player1, GymPosition.TEAM_A_TRAINER_1);
            gym.TeleportEntity(player2, GymPosition.TEAM_B_TRAINER_1);

            // Both players receive the same stage-two payload with player one listed first.
            ModNetworking.sendToPlayer(player1, new S2COpenLoadingScreenPart2Payload(sessionId,
                    player1.getUUID(), player1.getGameProfile().getName(),
                    player2.getUUID(), player2.getGameProfile().getName()));
            ModNetworking.sendToPlayer(player2, new S2COpenLoadingScreenPart2Payload(sessionId,
                    player1.getUUID(), player1.getGameProfile().getName(),
                    player2.getUUID(), player2.getGameProfile().getName()));

            // Queue the client loader and start sending data once all clients are ready
            DelayedTaskHandler.register(100, ()
                    -> ServerLoader.startClientLoader(List.of(player1, player2), () -> {
                        ModNetworking.sendToPlayer(player1, new S2CBeginLoadingScreenPart3Payload(sessionId, arenaDisplayName));
                        ModNetworking.sendToPlayer(player2, new S2CBeginLoadingScreenPart3Payload(sessionId, arenaDisplayName));
                        List<ServerPlayer> players = new ArrayList<>();
                        players.add(player1);
                        if (player2 != null) {
                            players.add(player2);
                        }
                        List<ServerPlayer> soundTargets = ServerPreferenceStore.filterSoundTargets(players);
                        gym.playAnnouncer(soundTargets, Sounds.INTRO_SOUND);
                        // Each player is turned to face the other before the intro or the battle
                        // begins.
                        player1.lookAt(EntityAnchorArgument.Anchor.EYES, player2.getPosition(0));
                        player2.lookAt(EntityAnchorArgument.Anchor.EYES, player1.getPosition(0));
                        // Reusable battle start action (optionally triggered by cutscene end)
                        Vec3 center = gym.resolveCenter();
                        Runnable startBattle = () -> {
                            // With no format given, the battle falls back to Gen 9 singles.
                            BattleFormat format = (battleFormat != null) ? battleFormat : BattleFormat.Companion.getGEN_9_SINGLES();
                            BattleBuilder.INSTANCE.pvp1v1(player1, player2, null, null, format);
                            SoundUtils.playToPlayers(soundTargets, Sounds.MUSIC_SOUND, SoundSource.MUSIC, center.x, center.y, center.z, 1.0f, 1.0f);
                        };
                        // Camera eligibility here is checked against player-battle preferences, so
                        // it can differ from the wild-battle setting used in startPvE.
                        List<ServerPlayer> cameraTargets = ServerPreferenceStore.filterCameraWatchers(
                                players,
                                BattleKind.PLAYER
                        );
                        if (cameraTargets.isEmpty()) {
                            startBattle.run();
                            return;
                        }

                        // The sequence is keyed on player one and framed on both trainers; it is
                        // handed startBattle just as in startPvE.
                        IntroCameraSequence sequence = CameraEngine.createIntroCamera(
                                player1.getUUID(), player1, player2, startBattle
                        );
                        for (ServerPlayer player : cameraTargets) {
                            sequence.watch(player.getUUID());
                        }
                    }));
        });
    }

    // ---------------------------
    // Manual/Startup close API
    // ---------------------------

    public static void requestClose(ServerPlayer player, Integer optionalPlotIndex, boolean force) throws CommandSyntaxException {
        MinecraftServer server = player.server;
        GymRepository data = GymRepository.get(server);

        // Without an explicit index the player must stand in the void dimension, and the plot is
        // taken from their Z position.
        if (optionalPlotIndex == null && player.level().dimension() != GYM_VOID) {
            throw ERROR.create("You are not in a gym plot: give its plot index.");
        }
        int plotIndex = (optionalPlotIndex != null) ? optionalPlotIndex : getPlotIndexAt(player.blockPosition());
        // Inactive plots are rejected before the owner lookup, so closing an unused index always
        // fails here.
        if (!data.isPlotActive(plotIndex)) {
            throw ERROR.create("No active gym at plot " + plotIndex + ".");
        }

        // Permission: force bypasses the owner check, otherwise owner only
        UUID owner = data.getPlotOwner(plotIndex);
        // A plot with no recorded owner can be closed by anyone; otherwise only the owner can,
        // unless force is set.
        if (!force && owner != null && !owner.equals(player.getUUID())) {
            throw ERROR.create("Only the gym owner can close this plot right now.");
        }

        // Forcing skips the countdown and immediately teleports players out and clears the plot.
        if (force) {
            forceClosePlot(server, plotIndex, true);
            return;
        }

        // A false result here means a closing time is already set, since the plot was confirmed
        // active above.
        if (!startClosingCountdown(server, plotIndex)) {
            throw ERROR.create("Gym is already closing.");
        }
    }

    /** Called every server tick. */
    public static void serverTick(MinecraftServer server) {
        GymRepository data = GymRepository.get(server);
        // Closing times are compared in server ticks, so this is a tick count, not milliseconds.
        long now = server.getTickCount();

        // Auto-start close for active plots with no players in them, once EMPTY_CLOSE_GRACE_MS has passed since creation.
        for (int plotIndex : data.getActivePlotsSnapshot()) {
            boolean hasPlayerInPlot = false;

            // A plot counts as occupied if any online player in the void dimension maps to its
            // index; X and Y are not checked.
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                if (sp.level().dimension() == GYM_VOID) {
                    int idx = getPlotIndexAt(sp.blockPosition());
                    if (idx == plotIndex) {
                        hasPlayerInPlot = true;
                        break;
                    }
                }
            }

            Long closingAt = data.getPlotClosingAt(plotIndex);

            // Occupied plots, and plots that already have a closing time, are left alone.
            if (!hasPlayerInPlot && closingAt == null) {
                try {
                    long createdAt = data.getPlotCreatedMs(plotIndex);
                    // Plots younger than 60 seconds are skipped; a creation time of 0 or less
                    // counts as unknown and skips the grace check.
                    if (createdAt > 0 && (System.currentTimeMillis() - createdAt) < EMPTY_CLOSE_GRACE_MS) {
                        continue;
                    }
                    // The closing tick is set to now, so when the closing loop reaches this plot
                    // it is already due and closes without a visible countdown. Any exception
                    // while scheduling leaves the plot unscheduled for this tick.
                    data.setPlotClosingAt(plotIndex, now);
                    data.setDirty();
                } catch (Exception e) {
                }
            }
        }

        // Fast-path: nothing closing
        if (!data.hasAnyClosingPlots()) return;

        for (int plotIndex : data.getClosingPlotsSnapshot()) {
            Long closingAt = data.getPlotClosingAt(plotIndex);
            if (closingAt == null) continue;

            // Example: a countdown started at tick 1000 closes at 1250. At tick 1000, 250
            // remaining ticks exceed 200, so the HUD shows 10; at 1070, 180 ticks give ceil(9.0) =
            // 9; at 1250, 0 ticks give 0 and the plot closes.
            long remainingTicks = Math.max(0, closingAt - now);
            int remainingSeconds = (remainingTicks > CLOSE_DELAY_TICKS)
                    ? CLOSE_DELAY_SECONDS
                    : (int) Math.ceil(remainingTicks / 20.0);

            // Called every tick, but broadcastClosingCountdown sends only when the seconds value
            // changes.
            broadcastClosingCountdown(server, plotIndex, remainingSeconds);

            // The HUD is hidden first, while players are still in the plot; forceClosePlot then
            // teleports them out.
            if (now >= closingAt) {
                broadcastClosed(server, plotIndex);
                forceClosePlot(server, plotIndex, true);
            }
        }
    }

    // ---------------------------
    // HUD / Broadcast
    // ---------------------------

    private static void broadcastClosingCountdown(MinecraftServer server, int plotIndex, int remainingSeconds) {
        // Repeated values for the same plot are dropped, so each second is sent once rather than
        // on every tick.
        Integer last = LAST_SENT_SECONDS.get(plotIndex);
        if (last != null && last == remainingSeconds) return;
        LAST_SENT_SECONDS.put(plotIndex, remainingSeconds);

        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            if (sp.level().dimension() != GYM_VOID) continue;

            int idx = getPlotIndexAt(sp.blockPosition());
            if (idx != plotIndex) continue;

            // The second payload field is true, keeping the countdown HUD visible.
            S2CGymCloseHudPayload payload = new S2CGymCloseHudPayload(Math.max(0, remainingSeconds), true);
            ModNetworking.sendToPlayer(sp, payload);

        }
    }

    /**
     * Clears the dedupe entry and sends a hidden HUD (0 seconds, false) to players still standing
     * in the plot.
     */
    private static void broadcastClosed(MinecraftServer server, int plotIndex) {
        LAST_SENT_SECONDS.remove(plotIndex);

        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            if (sp.level().dimension() != GYM_VOID) continue;

            int idx = getPlotIndexAt(sp.blockPosition());
            if (idx != plotIndex) continue;

            S2CGymCloseHudPayload payload = new S2CGymCloseHudPayload(0, false);
            ModNetworking.sendToPlayer(sp, payload);
        }
    }

    /**
     * Returns false for an inactive plot or one already closing, so a countdown can never be
     * restarted or extended.
     */
    public static boolean startClosingCountdown(MinecraftServer server, int plotIndex) {
        GymRepository data = GymRepository.get(server);
        if (!data.isPlotActive(plotIndex)) return false;

        if (data.getPlotClosingAt(plotIndex) != null) return false;

        // The closing tick is 250 ticks ahead: 200 for the 10-second countdown plus 50 during
        // which the HUD holds at 10.
        long closeAt = server.getTickCount() + CLOSE_DELAY_TICKS + CLOSE_HUD_INTRO_TICKS;
        data.setPlotClosingAt(plotIndex, closeAt);
        data.setDirty();
        // The cached value is cleared first so the initial 10 is always sent, even if a previous
        // countdown last sent 10 for this plot.
        LAST_SENT_SECONDS.remove(plotIndex);

        broadcastClosingCountdown(server, plotIndex, CLOSE_DELAY_SECONDS);
        return true;
    }

    /**
     * When teleportPlayers is true, players in the plot are sent back before anything is removed,
     * so they are never left standing in a cleared plot.
     */
    public static void forceClosePlot(MinecraftServer server, int plotIndex, boolean teleportPlayers) {
        GymRepository data = GymRepository.get(server);
        // For an inactive plot only the closing time and HUD cache are cleared; no blocks are
        // touched.
        if (!data.isPlotActive(plotIndex)) {
            data.clearPlotClosingAt(plotIndex);
            LAST_SENT_SECONDS.remove(plotIndex);
            return;
        }

        // The stored gym name decides how large an area gets cleared.
        String gymName = data.getPlotGymName(plotIndex);
        boolean cleared = true;

        ServerLevel voidLevel = server.getLevel(GYM_VOID);
        if (voidLevel != null) {
            BlockPos origin = getPlotOrigin(plotIndex);
            if (teleportPlayers) {
                for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                    if (sp.level().dimension() == GYM_VOID && getPlotIndexAt(sp.blockPosition()) == plotIndex) {
                        GymTeleport.exitToLastVanillaOrSpawn(sp);
                    }
                }
            }
            // The origin chunk is loaded before clearing, since the plot may have no players left
            // to keep it loaded.
            voidLevel.getChunkAt(origin);
            // Clear the plot's entities and blocks
            try {
                // Any exception while clearing leaves the plot marked active so it is never reused
                // over leftover blocks.
                clearPlotArea(voidLevel, origin, gymName);
            } catch (Exception e) {
                cleared = false;
                CobblemonCinematicCombat.LOGGER.error(
                        "[Gym] Failed to clear plot {} (gym={}) during close; leaving it active to avoid ghost state.",
                        plotIndex, gymName, e
                );
            }
        } else {
            cleared = false;
            CobblemonCinematicCombat.LOGGER.error("[Gym] Could not close plot {} because gym dimension was unavailable.", plotIndex);
        }

        // Only delete persistent state after a complete and successful cleanup.
        if (!cleared) {
            // On failure only the closing time and HUD cache are dropped; the plot stays active,
            // so once empty and past its grace period serverTick schedules the close again.
            data.clearPlotClosingAt(plotIndex);
            LAST_SENT_SECONDS.remove(plotIndex);
            return;
        }

        // Battle teleport hooks are told about the close before the plot is released.
        GymBattleTeleportHooks.onPlotClosed(plotIndex);

        // The plot is made available for reuse only after a successful clear, along with its
        // owner, closing time and gym name.
        data.setPlotActive(plotIndex, false);
        data.setPlotOwner(plotIndex, null);
        data.clearPlotClosingAt(plotIndex);
        data.clearPlotGymName(plotIndex);
        data.setDirty();

        LAST_SENT_SECONDS.remove(plotIndex);
    }

    // ---------------------------
    // Geometry / Cleanup
    // ---------------------------

    public static int getPlotIndexAt(BlockPos pos) {
        // Maps a position to a plot by its Z distance from the base; for example Z 1380 gives 1380
        // / 640 = 2. Any Z below the base maps to plot 0.
        int dz = pos.getZ() - PLOT_BASE.getZ();
        if (dz < 0) return 0;
        return dz / PLOT_SPACING_BLOCKS;
    }

    /**
     * Inverse of getPlotIndexAt: for example, plot 3 gives (0, 100, 1920), and every position from
     * there up to Z 2559 maps back to 3.
     */
    public static BlockPos getPlotOrigin(int plotIndex) {
        return new BlockPos(
                PLOT_BASE.getX(),
                PLOT_BASE.getY(),
                PLOT_BASE.getZ() + plotIndex * PLOT_SPACING_BLOCKS
        );
    }

    private static void clearPlotArea(ServerLevel level, BlockPos origin, String gymName) {
        // A missing or zero size falls back to 64 by 32 by 96, with a warning naming the gym.
        Vec3i clearSize = resolveGymTemplateSize(level, gymName);
        if (clearSize == null || clearSize.equals(BlockPos.ZERO)) {
            clearSize = FALLBACK_CLEAR_SIZE;
            CobblemonCinematicCombat.LOGGER.warn(
                    "[Gym] Missing template size for gym '{}'; using fallback clear size {}.",
                    gymName,
                    FALLBACK_CLEAR_SIZE
            );
        }

        // Entities go first, while the blocks they stand on still exist.
        clearPlotEntities(level, origin, clearSize);

        int minX = origin.getX();
        int minY = origin.getY();
        int minZ = origin.getZ();

        // Bounds are inclusive and at least one block per axis; for a 64-wide size, X runs from
        // origin to origin + 63.
        int maxX = minX + Math.max(1, clearSize.getX()) - 1;
        int maxY = minY + Math.max(1, clearSize.getY()) - 1;
        int maxZ = minZ + Math.max(1, clearSize.getZ()) - 1;

        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Every position in the box is visited; positions that are already empty are skipped, so
        // only solid content is replaced with air.
        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    cursor.set(x, y, z);
                    if (level.isEmptyBlock(cursor)) {
                        continue;
                    }
                    level.setBlock(cursor, air, CLEAR_SETBLOCK_FLAGS);
                }
            }
        }
    }

    private static void clearPlotEntities(ServerLevel level, BlockPos origin, Vec3i clearSize) {
        // The entity box uses exclusive maxima, origin + size, so it covers the same blocks as the
        // inclusive block loop in clearPlotArea.
        int maxX = origin.getX() + Math.max(1, clearSize.getX());
        int maxY = origin.getY() + Math.max(1, clearSize.getY());
        int maxZ = origin.getZ() + Math.max(1, clearSize.getZ());
        AABB bounds = new AABB(
                origin.getX(),
                origin.getY(),
                origin.getZ(),
                maxX,
                maxY,
                maxZ
        );

        // Players are excluded; every other entity in the box, including the staged wild Pokemon,
        // is discarded.
        for (Entity entity : level.getEntities((Entity) null, bounds, candidate -> !(candidate instanceof ServerPlayer))) {
            entity.discard();
        }
    }

    /**
     * Returns null for a blank name or when no size source is found, which makes clearPlotArea use
     * the fallback size.
     */
    private static Vec3i resolveGymTemplateSize(ServerLevel level, String gymName) {
        if (gymName == null || gymName.isBlank()) {
            return null;
        }

        // A registered gym descriptor takes priority, and its declared size is used as is.
        Optional<GymDescriptor> customGym = GymRegistry.get(gymName);
        if (customGym.isPresent()) {
            GymDescriptor descriptor = customGym.get();
            return new Vec3i(descriptor.sizeX(), descriptor.sizeY(), descriptor.sizeZ());
        }

        // Next is the nested template path gyms/name/name; a zero size from the structure manager
        // counts as no template.
        ResourceLocation primary = ResourceLocation.fromNamespaceAndPath(
                "cobblemoncinematiccombat",
                "gyms/" + gymName + "/" + gymName
        );
        StructureTemplate template = level.getStructureManager().getOrCreate(primary);
        if (!template.getSize().equals(BlockPos.ZERO)) {
            return template.getSize();
        }

        // The flat path gyms/name is tried last.
        ResourceLocation legacy = ResourceLocation.fromNamespaceAndPath(
                "cobblemoncinematiccombat",
                "gyms/" + gymName
        );
        StructureTemplate legacyTemplate = level.getStructureManager().getOrCreate(legacy);
        if (!legacyTemplate.getSize().equals(BlockPos.ZERO)) {
            return legacyTemplate.getSize();
        }

        return null;
    }

    // ---------------------------
    // Helpers
    // ---------------------------

    public static List<Integer> getActivePlots(MinecraftServer server) {
        // Returns the repository's snapshot of active plot indices.
        return GymRepository.get(server).getActivePlotsSnapshot();
    }

    /**
     * Turns the entity horizontally toward the target; null arguments, or a target within 1e-4
     * blocks horizontally, leave its rotation unchanged.
     */
    private static void faceEntityTowards(LivingEntity entity, Vec3 target) {
        if (entity == null || target == null) {
            return;
        }

        final double dx = target.x - entity.getX();
        final double dz = target.z - entity.getZ();
        if (dx * dx + dz * dz <= 1.0e-8) {
            return;
        }

        // atan2 gives the angle from +X, and subtracting 90 matches Minecraft yaw, where 0 faces
        // +Z. For example, a target straight along +Z gives 90 - 90 = 0, and one along +X gives
        // -90.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        entity.setYRot(yaw);
        // Body and head are set to the same yaw so the whole model turns, not just the root
        // rotation.
        entity.setYBodyRot(yaw);
        entity.setYHeadRot(yaw);
    }

}
