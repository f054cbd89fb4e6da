/*
 * Runs cinematic camera sequences on the server from one static list shared by every level. Each
 * tick, tickLevel prunes offline watchers, ends finished battle or intro sequences, advances the
 * current camera movement and, once it runs out, generates the next movement and points watching
 * players at it. Cameras are invisible tagged armor stands, and untracked ones are discarded on
 * the first server tick. Callers create or look up a sequence through the static helpers, then add
 * watchers and let the tick loop drive it.
 */
package com.nortevan.cobblemoncinematics.camera;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.mojang.logging.LogUtils;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.CameraMovementBase;
import com.nortevan.cobblemoncinematics.camera.cameraSequence.BattleCameraSequence;
import com.nortevan.cobblemoncinematics.camera.cameraSequence.CameraSequence;
import com.nortevan.cobblemoncinematics.camera.cameraSequence.IntroCameraSequence;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.camera.S2CSplitScreenPayload;
import com.nortevan.cobblemoncinematics.network.payload.camera.S2CToggleWatchingPayload;
import com.nortevan.cobblemoncinematics.platform.CobblemonCinematicServices;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.slf4j.Logger;

public class CameraEngine {
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * A copy-on-write list lets tickLevel and endSequence remove sequences while iterating,
     * because each loop walks a snapshot and never throws a concurrent modification error.
     */
    public static final List<CameraSequence> activeSequences = new CopyOnWriteArrayList<>(); // List of active camera sequences.
    /**
     * Holds the same string as CAMERA_NBT_TAG, so stands tagged by createCameraStand match the
     * orphan clean-up filter in tickLevel.
     */
    public static final String CAMERA_PERSIST_KEY = "cinematic_camera";
    public static final String CAMERA_NBT_TAG = "cinematic_camera"; // Tag added to NBT data to easily create filters on orphan cameras

    /**
     * Called once per level, so the watcher pruning and battle checks run in every level's call,
     * while only the level that holds the camera advances its movement.
     */
    public static void tickLevel(Level level) {
        if (level.isClientSide())
            return;

        // Initial clean-up of any orphaned cameras, on the first server tick (its counter advances before levels tick)
        if (level instanceof ServerLevel serverLevel && serverLevel.getServer().getTickCount() == 1) {
            List<Entity> entities = new ArrayList<>();
            // Collects every entity in the level with an accept-all predicate, so the loop below
            // can pick out armor stands.
            serverLevel.getEntities(EntityTypeTest.forClass(Entity.class), (e) -> true, entities);

            // Remove camera stands not used by any active sequence
            for (Entity e : entities) {
                if (e instanceof ArmorStand stand) {
                    // A tagged stand survives only if it is the current camera of some sequence;
                    // stands held as a second camera are not checked here.
                    if (stand.getTags().contains(CAMERA_PERSIST_KEY) && !isStandInActiveSequences(stand)) {
                        stand.discard();
                    }
                }
            }
        }

        if (activeSequences.isEmpty())
            return;

        for (CameraSequence sequence : activeSequences) {
            // Sequences that were switched off elsewhere are swept out here rather than ticked.
            if (sequence == null || !sequence.active) {
                activeSequences.remove(sequence);
                continue;
            }

            // Watchers are a map from player id to a watching flag, and players the platform can
            // no longer resolve are dropped before any packets are sent.
            sequence.watchers.keySet().removeIf((watcher) -> CobblemonCinematicServices.platform().getPlayer(watcher) == null);

            if (sequence instanceof BattleCameraSequence battleCam) {
                battleCam.handleBattleUpdateTick();

                var battle = battleCam.battle;
                if (battle.getEnded()) {
                    sequence.end();
                    activeSequences.remove(sequence);
                    continue;
                }

                // If no current camera present try to generate one
                if (sequence.currentCamera == null) {
                    var nextCam = sequence.generateNextCamera();
                    if (nextCam == null) { // Disable sequence if no cams can be generated
                        // A null camera while angles are still allowed leaves the sequence in
                        // place, so generation is retried on the next tick.
                        if(!battleCam.hasAllowedCameraAngles()) {
                            sequence.end();
                            activeSequences.remove(sequence);
                        }
                        continue;
                    }

                    sequence.currentCamera = nextCam;
                    sequence.currentCamera.startMovement();
                    // Only players whose flag is true are pointed at the new stand, so ejected
                    // watchers stay on their own view.
                    attachWatchersToCurrentCamera(sequence);
                }
            }

            // End, run the callback and remove when an intro is finished
            if (sequence instanceof IntroCameraSequence introCam) {
                // An intro finishes only when its last movement has expired and no queued cameras
                // remain, and its callback runs after end().
                if (sequence.currentCamera == null && introCam.queuedCameras.isEmpty()) {
                    introCam.end();
                    introCam.onComplete.run();
                    activeSequences.remove(sequence);
                    continue;
                }
            }

            CameraMovementBase anim = sequence.currentCamera;
            // Checking the camera's level stops a movement from being advanced by several levels
            // in the same server tick.
            if (anim != null && anim.camera.level() == level) {
                anim.doTick();

                // End the current movement if the camera's line of sight is obstructed
                if (sequence instanceof BattleCameraSequence battleCam) {
                    if (battleCam.isCurrentCameraObstructed())
                        anim.endMovement();
                }

                // Marking the stand as hurt makes the server resend its motion to clients, keeping
                // the moving camera smooth for watchers.
                anim.camera.hurtMarked = true;

                // The pre-increment counts this tick: with tick at 39 and maxTicks 40, it reaches
                // 40 and the switch to the next camera happens now.
                if (++anim.tick >= anim.maxTicks) {
                    sequence.stopSplitScreen();

                    // Try generate next camera
                    var newCam = sequence.generateNextCamera();
                    // The result is stored even when null, so on a later pass an intro can finish
                    // at the queue check, or a battle can retry generation.
                    sequence.currentCamera = newCam;
                    if (sequence.active && newCam != null) {
                        sequence.currentCamera.startMovement();
                        attachWatchersToCurrentCamera(sequence);
                    }
                    else if (sequence.active && sequence instanceof BattleCameraSequence battleCam) {
                        if (!battleCam.hasAllowedCameraAngles()) {
                            sequence.end();
                            activeSequences.remove(sequence);
                        }
                    }

                    // Old stands are killed only after watchers were moved to the new camera, so
                    // players are not left viewing a removed entity.
                    anim.camera.kill();
                    if (anim.secondCamera != null)
                        anim.secondCamera.kill();
                }
            }
        }
    }

    /**
     * Registering the sequence in the shared list is what makes tickLevel pick it up from the next
     * tick onward.
     */
    public static IntroCameraSequence createIntroCamera(UUID id, Entity mon, Entity target, Runnable onComplete) {
        IntroCameraSequence sequence = new IntroCameraSequence(id, mon, target, onComplete);
        activeSequences.add(sequence);
        return sequence;
    }

    public static BattleCameraSequence createBattleCamera(PokemonBattle battle) {
        // The battle id is reused as the sequence id, which lets findBattleSequence and
        // getOrCreateBattleSequence find this sequence later from the battle alone.
        BattleCameraSequence sequence = new BattleCameraSequence(battle.getBattleId(), battle);
        activeSequences.add(sequence);
        return sequence;
    }

    // Find active sequence with matching id.
    public static CameraSequence findSequence(UUID id) {
        // A null id returns null without scanning the list; the first sequence with an equal id
        // wins.
        if (id == null)
            return null;
        for (CameraSequence seq : activeSequences) {
            if (seq != null && seq.id.equals(id))
                return seq;
        }
        return null;
    }

    // Find an active battle sequence with matching id.
    public static BattleCameraSequence findBattleSequence(UUID id) {
        CameraSequence seq = findSequence(id);
        // Returns null both when no sequence matches and when the matching one is not a battle
        // sequence.
        return seq instanceof BattleCameraSequence battleCam ? battleCam : null;
    }

    // Return an active battle sequence for the given battle, otherwise create one.
    public static BattleCameraSequence getOrCreateBattleSequence(PokemonBattle battle) {
        if (battle == null)
            return null;

        BattleCameraSequence existing = findBattleSequence(battle.getBattleId());
        return existing != null ? existing : createBattleCamera(battle);
    }

    // Add watcher to camera sequence.
    public static void watchSequence(UUID id, UUID player) {
        // Only the first sequence with a matching id gets the watcher, and an unknown id does
        // nothing.
        for (CameraSequence seq : activeSequences) {
            if (seq.id.equals(id)){
                seq.watch(player);
                break;
            }
        }
    }

    // Ensure the sequence has a current camera, generating and starting one if none exists.
    public static boolean ensureCurrentCameraStarted(CameraSequence sequence) {
        // Unlike the tick path, this starts the movement without sending camera packets to
        // watchers.
        if (sequence == null || !sequence.active)
            return false;

        // An existing movement counts only if it has a stand, so a movement with no stand is
        // replaced by a fresh one.
        if (sequence.currentCamera != null && sequence.currentCamera.camera != null)
            return true;

        CameraMovementBase startedCam = sequence.generateNextCamera();
        if (startedCam == null || startedCam.camera == null)
            return false;

        sequence.currentCamera = startedCam;
        sequence.currentCamera.startMovement();
        return true;
    }

    // Return true if a camera is still being used.
    private static boolean isStandInActiveSequences(ArmorStand stand) {
        for (CameraSequence seq : activeSequences) {
            CameraMovementBase cm = seq.currentCamera;
            if (cm != null && cm.camera == stand)
                return true;
        }
        return false;
    }

    /**
     * Every sequence with this id is ended and then removed, because removeIf tests each element
     * of the list.
     */
    public static void endSequence(UUID id) {
        if (id == null)
            return;

        // Returning true from the predicate removes the sequence from the list right after end()
        // is called on it.
        activeSequences.removeIf((sequence) -> {
            if (!id.equals(sequence.id))
                return false;

            sequence.end();
            return true;
        });
    }

    public static void ejectPlayerFromSequences(UUID player) {
        ServerPlayer serverPlayer = CobblemonCinematicServices.platform().getPlayer(player);
        // The player is looked up once, before the loop, and reused for every sequence they watch.
        for (CameraSequence sequence : activeSequences) {
            if (!sequence.watchers.containsKey(player))
                continue;

            // The entry is kept with its flag set to false rather than removed, so camera switches
            // skip this player.
            sequence.watchers.put(player, false);
            if (serverPlayer == null)
                continue;

            // Setting the camera to the player's own entity returns their view to their body, and
            // the toggle payload tells the client that watching stopped.
            serverPlayer.connection.send(new ClientboundSetCameraPacket(serverPlayer));
            ModNetworking.sendToPlayer(serverPlayer, new S2CToggleWatchingPayload(false));

            // Reset split screen for this player when they leave
            if (sequence.currentCamera != null && sequence.currentCamera.isSplitScreen)
                ModNetworking.sendToPlayer(serverPlayer, new S2CSplitScreenPayload(false, -1, -1));
        }
    }


    // Create an invisible, tagged armor stand to act as a camera.
    public static ArmorStand createCameraStand(Level level, double x, double y, double z) {
        ArmorStand camera = new ArmorStand(level, x, y, z);
        camera.addTag(CAMERA_NBT_TAG);
        camera.setInvisible(true);
        // With physics off, the stand ignores gravity and collisions, so movements can place it
        // freely.
        camera.noPhysics = true;
        return camera;
    }

    public boolean isSplitScreenEnabled(CameraSequence sequence) {
        return sequence.currentCamera != null && sequence.currentCamera.isSplitScreen;
    }

    // Use packets to update camera directly
    private static void attachWatchersToCurrentCamera(CameraSequence sequence) {
        sequence.watchers.forEach((uuid, watching) -> {
            if (!watching)
                return;

            ServerPlayer player = CobblemonCinematicServices.platform().getPlayer(uuid);
            if (player == null)
                return;

            sendCurrentCameraToWatcher(sequence, player);
        });
    }

    /**
     * Split-screen information goes out only when the movement is marked split-screen and has a
     * second stand, passing both entity ids to the client.
     */
    private static void sendCurrentCameraToWatcher(CameraSequence sequence, ServerPlayer player) {
        CameraMovementBase activeCamera = sequence.currentCamera;
        if (activeCamera == null || activeCamera.camera == null)
            return;

        player.connection.send(new ClientboundSetCameraPacket(activeCamera.camera));
        ModNetworking.sendToPlayer(player, new S2CToggleWatchingPayload(true));

        if (!activeCamera.isSplitScreen || activeCamera.secondCamera == null)
            return;

        ModNetworking.sendToPlayer(player, new S2CSplitScreenPayload(true, activeCamera.camera.getId(), activeCamera.secondCamera.getId()));
    }
}
