/*
 * Holds the shared state and helpers for scripted camera moves that drive an armor-stand camera
 * from tick to tick. Subclasses supply startMovement, determineNextPos and doTick. The tick
 * counter is a public field that nothing in this class advances, and endMovement moves it straight
 * to maxTicks. Once withViewValidation has recorded a subject, the view-sample methods package
 * camera positions, focus points and occluders into ViewSample records; without a subject they
 * return empty lists. withDistanceMultiplier sets a factor that pushes positions toward or away
 * from focusTarget.
 */
package com.nortevan.cobblemoncinematics.camera.cameraMovement;

import com.nortevan.cobblemoncinematics.ServerPreferencesConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class CameraMovementBase {


    public Level level;
    public boolean isSplitScreen = false;
    public ArmorStand camera = null;
    public ArmorStand secondCamera = null;
    public Entity primarySubject = null;
    /**
     * This list is final and is filled only by withViewValidation, which clears it first on each
     * call.
     */
    public final List<Entity> entityOccluders = new ArrayList<>();
    /**
     * Compared against tick in shouldCheckForObstruction; zero or a negative value turns the
     * periodic check off.
     */
    public int obstructionCheckInterval = 10;
    public Vec3 center = new Vec3(0, 0, 0);
    public Vec3 focusTarget = new Vec3(0, 0, 0);
    public int radius = 5;
    public int height = 5;
    public int maxTicks = 100;
    public int tick = 0;
    /**
     * A value of exactly 1.0 makes applyDistanceMultiplier return its input untouched.
     */
    protected double distanceMultiplier = 1.0;

    public abstract void startMovement();

    /**
     * Replaces the occluder list rather than appending to it. Null entries and the subject itself
     * are skipped, and a null list leaves the list empty. Returns this so calls can be chained.
     */
    public CameraMovementBase withViewValidation(Entity subject, List<Entity> occluders) {
        this.primarySubject = subject;
        entityOccluders.clear();
        if (occluders != null) {
            for (Entity occluder : occluders) {
                if (occluder != null && occluder != subject) {
                    entityOccluders.add(occluder);
                }
            }
        }
        return this;
    }

    public CameraMovementBase withDistanceMultiplier(double multiplier) {
        this.distanceMultiplier = Mth.clamp(multiplier, ServerPreferencesConfig.MIN_CAMERA_ZOOM_DISTANCE_MULTIPLIER, ServerPreferencesConfig.MAX_CAMERA_ZOOM_DISTANCE_MULTIPLIER);
        return this;
    }

    public boolean requiresViewValidation() {
        return primarySubject != null;
    }

    /**
     * Fires on ticks that are multiples of the interval; with the default of 10 that is ticks 10,
     * 20, 30 and so on.
     */
    public boolean shouldCheckForObstruction() {
        return requiresViewValidation()
                && obstructionCheckInterval > 0
                && tick % obstructionCheckInterval == 0;
    }

    public List<ViewSample> getPlannedViewSamples(int sampleCount) {
        if (!requiresViewValidation()) {
            return Collections.emptyList();
        }

        // One immutable snapshot is shared by every sample, so a later withViewValidation call
        // does not alter samples already returned.
        List<Entity> occluders = List.copyOf(entityOccluders);
        List<ViewSample> samples = new ArrayList<>();
        for (Vec3 pos : samplePlannedPositions(sampleCount)) {
            samples.add(new ViewSample(pos, resolveSampleFocusTarget(pos), primarySubject, occluders));
        }
        return samples;
    }

    public List<ViewSample> getCurrentViewSamples() {
        if (!requiresViewValidation() || camera == null) {
            return Collections.emptyList();
        }
        // A single sample taken from where the stand actually is, not from a planned position.
        return List.of(new ViewSample(camera.position(), focusTarget, primarySubject, List.copyOf(entityOccluders)));
    }

    public abstract Vec3 determineNextPos();


    public abstract void doTick();

    /**
     * Only marks the move as finished by setting tick; no entity is removed here.
     */
    public void endMovement() {
        this.tick = maxTicks;
    }

    public void cleanup() { }

    /**
     * The default ignores sampleCount and gives one position for the current tick.
     */
    protected List<Vec3> samplePlannedPositions(int sampleCount) {
        return List.of(determineNextPos());
    }

    protected Vec3 resolveSampleFocusTarget(Vec3 samplePos) {
        return focusTarget;
    }

    protected double getMotionSpeedMultiplier() {
        return ServerPreferencesConfig.cameraMotionSpeedMultiplier();
    }

    /**
     * For example, tick 20 with a speed multiplier of 1.5 gives 30.0.
     */
    protected double getScaledTick(int sampledTick) {
        return sampledTick * getMotionSpeedMultiplier();
    }

    protected double getScaledProgress(int sampledTick) {
        // Math.max guards against a zero maxTicks. Tick 50 with maxTicks 100 and multiplier 1
        // gives 0.5; with multiplier 2 the result reaches 1.0 at tick 50 and holds there.
        return Mth.clamp(getScaledTick(sampledTick) / Math.max(maxTicks, 1), 0.0D, 1.0D);
    }

    protected Vec3 applyDistanceMultiplier(Vec3 desiredPosition) {
        if (desiredPosition == null || focusTarget == null || distanceMultiplier == 1.0) {
            return desiredPosition;
        }

        // Scales the offset from focusTarget: focus (0,0,0), desired (4,2,0) and multiplier 1.5
        // give (6,3,0).
        return focusTarget.add(desiredPosition.subtract(focusTarget).scale(distanceMultiplier));
    }

    public record ViewSample(Vec3 cameraPos, Vec3 focusTarget, Entity subject, List<Entity> occluders) { }


}
