/*
 * Controls the cinematic battle camera on the client: leaving and rejoining it from a keybind,
 * resending the join request until the view actually leaves the player, and smoothing camera
 * rotation each frame. Leaving records the current battle id, so a later key press can rejoin only
 * that battle. The server's watching ack starts a countdown that tick consumes, so tick must run
 * once per client tick for resends to happen. Rotation smoothing keeps per-camera-entity state in
 * a map that is emptied whenever no cinematic camera is in view.
 */
package com.nortevan.cobblemoncinematics.camera;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.nortevan.cobblemoncinematics.client.ClientCameraState;
import com.nortevan.cobblemoncinematics.client.ClientPreferences;
import com.nortevan.cobblemoncinematics.client.SplitScreenState;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.camera.C2SToggleWatchingPayload;
import com.nortevan.cobblemoncinematics.preferences.BattleKind;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public class CameraClientEvents {

    private static final double FORCED_CAMERA_FOV = 80.0D;
    /**
     * Share of the remaining angle gap closed per 1/60 s frame; computeCameraAngles rescales it by
     * real frame time.
     */
    private static final float CAMERA_ROTATION_SMOOTHING = 0.65F;
    /**
     * Velocity multiplier per 1/60 s while no new raw angles arrive.
     */
    private static final float CAMERA_VELOCITY_DAMPING = 0.98F;
    private static final float MAX_PREDICTION_SECONDS = 0.35F;
    private static final long STALE_CAMERA_STATE_NANOS = 300_000_000L;
    private static final int MAX_TRACKED_CAMERA_STATES = 8;
    private static final int CAMERA_ATTACH_RETRY_ATTEMPTS = 12;
    private static final int CAMERA_ATTACH_FIRST_RETRY_TICKS = 2;
    private static final int CAMERA_ATTACH_RETRY_INTERVAL_TICKS = 5;
    /**
     * Smoothing state keyed by camera entity id.
     */
    private static final Map<Integer, SmoothedAngles> CAMERA_ANGLE_STATES = new HashMap<>();

    private static final String CINEMATIC_CAMERA_TAG = "cinematic_camera";

    /**
     * Battle in which the player last left the camera; the keybind rejoins only while still in
     * that battle.
     */
    private static UUID lastEjectedBattleId = null;
    /**
     * -1 ticks with zero attempts means no resend chain is pending.
     */
    private static int cameraAttachRetryTicks = -1;
    private static int cameraAttachRetryAttempts = 0;
    private static final ResourceLocation GYM_VOID_DIM =
        ResourceLocation.fromNamespaceAndPath(
            "cobblemoncinematiccombat", "cinematic_void");

    private static final class SmoothedAngles {
        float renderedYaw;
        float renderedPitch;
        float lastRawYaw;
        float lastRawPitch;
        float yawVelocity;
        float pitchVelocity;
        long lastFrameNanos;
        long lastRawChangeNanos;

        SmoothedAngles(float yaw, float pitch, long nowNanos) {
            this.renderedYaw = yaw;
            this.renderedPitch = pitch;
            this.lastRawYaw = yaw;
            this.lastRawPitch = pitch;
            this.yawVelocity = 0.0F;
            this.pitchVelocity = 0.0F;
            this.lastFrameNanos = nowNanos;
            this.lastRawChangeNanos = nowNanos;
        }
    }

    public record CameraAngles(float yaw, float pitch) {
    }


    /**
     * Returns true only when the key leaves a camera while no Cobblemon battle is active; every
     * other path, including a rejoin request, returns false.
     */
    public static boolean handleCobblemonRKeybind() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;

        UUID currentBattleId = getCurrentBattleId();
        boolean inCobblemonBattle = currentBattleId != null;
        if (currentBattleId == null) {
            lastEjectedBattleId = null;
        }

        boolean hasDetachedCamera = mc.getCameraEntity() != mc.player;
        boolean inCameraSequence = ClientCameraState.isWatchingCamera() || hasDetachedCamera || SplitScreenState.isActive();

        if (inCameraSequence) {
            ejectFromCameraAndRememberBattle();
            return !inCobblemonBattle;
        }

        // Rejoining needs the same battle as the last eject, and the camera plus spectator
        // auto-join allowed for its kind; the server's ack then drives the resend chain.
        if (currentBattleId != null && currentBattleId.equals(lastEjectedBattleId)) {
            BattleKind kind = resolveCurrentBattleKind();
            if (kind != null
                    && ClientPreferences.getEffectivePreferences().allowsCamera(kind)
                    && ClientPreferences.getEffectivePreferences().allowsAutoJoinSpectatorCamera()) {
                ModNetworking.sendToServer(new C2SToggleWatchingPayload(true));
                return false;
            }
            return false;
        }

        return false;
    }

    /**
     * The local watching flag is cleared before the server is told. Returns false, sending
     * nothing, when no camera was active.
     */
    public static boolean ejectFromCameraAndRememberBattle() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;

        boolean hasDetachedCamera = mc.getCameraEntity() != mc.player;
        boolean inCameraSequence = ClientCameraState.isWatchingCamera()
                || hasDetachedCamera
                || SplitScreenState.isActive();
        if (!inCameraSequence) return false;

        ClientCameraState.setWatchingCamera(false);
        ModNetworking.sendToServer(new C2SToggleWatchingPayload(false));
        lastEjectedBattleId = getCurrentBattleId();
        return true;
    }

    /**
     * On a positive ack while the view is still on the player, it starts 12 resends. Counted in
     * tick, the first goes out on the third tick after the ack, and each later one six ticks after
     * the previous. An ack during a running chain leaves its counters alone.
     */
    public static void onWatchingStateAck(boolean watching) {
        if (!watching) {
            clearPendingCameraAttachRetries();
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (isDetachedFromPlayer(mc)) {
            clearPendingCameraAttachRetries();
            return;
        }

        if (cameraAttachRetryAttempts <= 0) {
            cameraAttachRetryAttempts = CAMERA_ATTACH_RETRY_ATTEMPTS;
            cameraAttachRetryTicks = CAMERA_ATTACH_FIRST_RETRY_TICKS;
        }
    }

    /**
     * Any tick where watching is off or the view has already detached cancels the chain. Resends
     * therefore run only while watching is on but the camera entity is still the player.
     */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || !ClientCameraState.isWatchingCamera()) {
            clearPendingCameraAttachRetries();
            return;
        }

        if (isDetachedFromPlayer(mc)) {
            clearPendingCameraAttachRetries();
            return;
        }

        if (cameraAttachRetryAttempts <= 0) {
            return;
        }

        if (cameraAttachRetryTicks > 0) {
            cameraAttachRetryTicks--;
            return;
        }

        cameraAttachRetryAttempts--;
        cameraAttachRetryTicks = CAMERA_ATTACH_RETRY_INTERVAL_TICKS;
        ModNetworking.sendToServer(new C2SToggleWatchingPayload(true));
    }

    public static void clearReinsertState() {
        lastEjectedBattleId = null;
        clearPendingCameraAttachRetries();
    }

    private static void clearPendingCameraAttachRetries() {
        cameraAttachRetryTicks = -1;
        cameraAttachRetryAttempts = 0;
    }

    private static UUID getCurrentBattleId() {
        var battle = CobblemonClient.INSTANCE.getBattle();
        return battle == null ? null : battle.getBattleId();
    }

    /**
     * Wild for player-vs-wild; NPC if any actor on any side is an NPC; otherwise player.
     */
    private static BattleKind resolveCurrentBattleKind() {
        var battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return null;
        if (battle.isPvW()) return BattleKind.WILD;

        boolean hasNpc = false;
        for (ClientBattleSide side : battle.getSides()) {
            for (ClientBattleActor actor : side.getActors()) {
                if (actor.getType() == ActorType.NPC) {
                    hasNpc = true;
                    break;
                }
            }
            if (hasNpc) break;
        }

        return hasNpc ? BattleKind.NPC : BattleKind.PLAYER;
    }

    /**
     * 80 while watching, null otherwise.
     */
    public static Double forcedFov() {
        return ClientCameraState.isWatchingCamera() ? FORCED_CAMERA_FOV : null;
    }

    /**
     * Blocks attacks inside the void dimension or while a cinematic camera is in view.
     */
    public static boolean shouldCancelAttackInteraction() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return false;
        }

        return isGymVoid(mc) || isCinematicCameraActive(mc);
    }

    /**
     * Passes angles through and drops all state unless the view is on a non-player entity and
     * watching, split screen or the camera tag applies. Otherwise it predicts where the raw angles
     * are heading and eases toward that point at a rate independent of frame rate.
     */
    public static CameraAngles computeCameraAngles(float yaw, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            CAMERA_ANGLE_STATES.clear();
            return new CameraAngles(yaw, pitch);
        }

        Entity cameraEntity = mc.getCameraEntity();
        if (cameraEntity == null) {
            CAMERA_ANGLE_STATES.clear();
            return new CameraAngles(yaw, pitch);
        }

        boolean cinematicCameraActive =
                cameraEntity != mc.player
                        && (ClientCameraState.isWatchingCamera()
                        || SplitScreenState.isActive()
                        || cameraEntity.getTags().contains(CINEMATIC_CAMERA_TAG));

        if (!cinematicCameraActive) {
            CAMERA_ANGLE_STATES.clear();
            return new CameraAngles(yaw, pitch);
        }

        long nowNanos = System.nanoTime();
        int cameraId = cameraEntity.getId();

        float targetYaw = yaw;
        float targetPitch = pitch;

        SmoothedAngles state = CAMERA_ANGLE_STATES.get(cameraId);
        if (state == null) {
            // The first frame for a camera returns the raw angles.
            state = new SmoothedAngles(targetYaw, targetPitch, nowNanos);
            CAMERA_ANGLE_STATES.put(cameraId, state);
        } else {
            float frameDeltaSeconds = clampDeltaSeconds(nowNanos - state.lastFrameNanos);
            float sampleDeltaSeconds = clampDeltaSeconds(nowNanos - state.lastRawChangeNanos);

            // Wrapped, so a yaw change from 179 to -179 reads as +2, not -358.
            float rawYawDelta = Mth.wrapDegrees(targetYaw - state.lastRawYaw);
            float rawPitchDelta = targetPitch - state.lastRawPitch;

            boolean rawAnglesChanged =
                    Math.abs(rawYawDelta) > 0.0001F
                            || Math.abs(rawPitchDelta) > 0.0001F;

            if (rawAnglesChanged) {
                // Degrees per second over the time since the previous raw change: 6 degrees after
                // 0.05 s gives 120 deg/s.
                state.yawVelocity = rawYawDelta / sampleDeltaSeconds;
                state.pitchVelocity = rawPitchDelta / sampleDeltaSeconds;

                state.lastRawYaw = targetYaw;
                state.lastRawPitch = targetPitch;
                state.lastRawChangeNanos = nowNanos;
            } else {
                // The frame-time exponent keeps decay per second constant: 0.98 per frame at 60
                // fps, 0.98^2 per frame at 30 fps.
                float damping = (float) Math.pow(
                        CAMERA_VELOCITY_DAMPING,
                        frameDeltaSeconds * 60.0F
                );

                state.yawVelocity *= damping;
                state.pitchVelocity *= damping;
            }

            // Time since the last raw change, capped at 0.35 s, so 120 deg/s leads the target by
            // at most 42 degrees; it is 0 on a frame where the raw angles just changed.
            float predictionSeconds = Math.min(
                    (nowNanos - state.lastRawChangeNanos) / 1_000_000_000.0F,
                    MAX_PREDICTION_SECONDS
            );

            float predictedYaw = targetYaw + state.yawVelocity * predictionSeconds;
            float predictedPitch = targetPitch + state.pitchVelocity * predictionSeconds;

            // 0.65 at 60 fps; at 30 fps it is 1 - 0.35^2 = 0.8775, closing the same share per
            // second.
            float smoothing = 1.0F - (float) Math.pow(
                    1.0F - CAMERA_ROTATION_SMOOTHING,
                    frameDeltaSeconds * 60.0F
            );

            // Yaw eases along the wrapped short way. Pitch eases linearly and is clamped to ±90,
            // since prediction can overshoot.
            state.renderedYaw += Mth.wrapDegrees(predictedYaw - state.renderedYaw) * smoothing;
            state.renderedPitch += (predictedPitch - state.renderedPitch) * smoothing;

            state.renderedPitch = Mth.clamp(state.renderedPitch, -90.0F, 90.0F);
        }

        state.lastFrameNanos = nowNanos;

        // Trimming runs only above 8 entries and removes only stale ones, so the map can stay
        // above 8 while all entries are recent.
        if (CAMERA_ANGLE_STATES.size() > MAX_TRACKED_CAMERA_STATES) {
            trimOldCameraStates(cameraId, nowNanos);
        }

        return new CameraAngles(state.renderedYaw, state.renderedPitch);
    }

    /**
     * Removes entries not rendered in the last 0.3 s, never the active camera's.
     */
    private static void trimOldCameraStates(int activeCameraId, long nowNanos) {
        Iterator<Map.Entry<Integer, SmoothedAngles>> iterator =
                CAMERA_ANGLE_STATES.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, SmoothedAngles> entry = iterator.next();

            if (entry.getKey() == activeCameraId) {
                continue;
            }

            SmoothedAngles state = entry.getValue();

            if (nowNanos - state.lastFrameNanos > STALE_CAMERA_STATE_NANOS) {
                iterator.remove();
            }
        }
    }

    /**
     * Clamps to 0.0001..0.25 s, so a zero interval never divides by zero and a long pause counts
     * as only 0.25 s.
     */
    private static float clampDeltaSeconds(long deltaNanos) {
        float deltaSeconds = deltaNanos / 1_000_000_000.0F;

        if (deltaSeconds < 0.0001F) {
            return 0.0001F;
        }

        if (deltaSeconds > 0.25F) {
            return 0.25F;
        }

        return deltaSeconds;
    }

    /**
     * Compares the current level's dimension id with the void dimension id.
     */
    private static boolean isGymVoid(Minecraft mc) {
        return mc.level != null && mc.level.dimension().location().equals(GYM_VOID_DIM);
    }

    /**
     * Same test computeCameraAngles applies before smoothing.
     */
    private static boolean isCinematicCameraActive(Minecraft mc) {
        if (mc.player == null) {
            return false;
        }

        Entity cameraEntity = mc.getCameraEntity();
        if (cameraEntity == null || cameraEntity == mc.player) {
            return false;
        }

        return ClientCameraState.isWatchingCamera()
                || SplitScreenState.isActive()
                || cameraEntity.getTags().contains(CINEMATIC_CAMERA_TAG);
    }

    /**
     * Null-safe; true only when a camera entity exists and is not the player.
     */
    private static boolean isDetachedFromPlayer(Minecraft mc) {
        return mc != null
                && mc.player != null
                && mc.getCameraEntity() != null
                && mc.getCameraEntity() != mc.player;
    }
}
