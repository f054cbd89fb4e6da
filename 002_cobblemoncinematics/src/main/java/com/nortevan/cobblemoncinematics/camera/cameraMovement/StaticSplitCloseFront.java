/*
 * Runs two StaticCloseFront moves side by side: the left one on the −1 lateral side and the right
 * one on +1. It exposes their stands as camera and secondCamera and sets isSplitScreen. Each
 * lifecycle and view-validation call is passed on to both inner moves, so validation state lives
 * in them rather than in the outer object's inherited fields. The outer tick is not passed on;
 * doTick advances each inner tick itself.
 */
package com.nortevan.cobblemoncinematics.camera.cameraMovement;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Split-screen shot built from two close-front cameras. The right-hand camera is exposed through the
 * inherited secondCamera field.
 */
public class StaticSplitCloseFront extends CameraMovementBase {

    /**
     * Kept so withViewValidation can give each inner camera its own subject.
     */
    private final Entity leftEntity;
    private final Entity rightEntity;
    private final StaticCloseFront leftCamera;
    private final StaticCloseFront rightCamera;

    public StaticSplitCloseFront(Level level, Entity leftTarget, Entity rightTarget, Vec3 center, int radius, int height, int maxTicks) {
        this.level = level;
        this.radius = radius;
        this.leftEntity = leftTarget;
        this.rightEntity = rightTarget;
        this.center = center;
        this.height = height;
        this.maxTicks = maxTicks;
        this.tick = 1;
        this.isSplitScreen = true;
        // Building each inner move also builds its stand, but no stand is added to the level until
        // startMovement.
        this.leftCamera = new StaticCloseFront(level, leftTarget, center, radius, height, maxTicks, -1.0D);
        this.rightCamera = new StaticCloseFront(level, rightTarget, center, radius, height, maxTicks, 1.0D);
        this.camera = this.leftCamera.camera;
        this.secondCamera = this.rightCamera.camera;
    }

    @Override
    public void startMovement() {
        this.leftCamera.startMovement();
        this.rightCamera.startMovement();
    }

    @Override
    public Vec3 determineNextPos() {
        // The pair has no single position, so the origin is returned.
        return Vec3.ZERO;
    }

    @Override
    public void doTick() {
        // Inner ticks start at 1 and gain one per call, separate from the outer tick, so outer
        // endMovement does not change them.
        this.leftCamera.tick++;
        this.leftCamera.doTick();
        this.rightCamera.tick++;
        this.rightCamera.doTick();
    }

    /**
     * Use this one-argument form: the inherited two-argument form sets only outer fields, which
     * the overrides below do not read.
     */
    public StaticSplitCloseFront withViewValidation(List<Entity> occluders) {
        this.leftCamera.withViewValidation(this.leftEntity, occluders);
        this.rightCamera.withViewValidation(this.rightEntity, occluders);
        // Both inner intervals are 10 unless changed elsewhere; the smaller one is copied.
        this.obstructionCheckInterval = Math.min(this.leftCamera.obstructionCheckInterval, this.rightCamera.obstructionCheckInterval);
        return this;
    }

    @Override
    public StaticSplitCloseFront withDistanceMultiplier(double multiplier) {
        // The outer value is kept in step with the inner ones, although only the inner moves
        // position stands.
        super.withDistanceMultiplier(multiplier);
        this.leftCamera.withDistanceMultiplier(multiplier);
        this.rightCamera.withDistanceMultiplier(multiplier);
        return this;
    }

    @Override
    public boolean requiresViewValidation() {
        return this.leftCamera.requiresViewValidation() || this.rightCamera.requiresViewValidation();
    }

    @Override
    public boolean shouldCheckForObstruction() {
        // The inner ticks advance together, so with equal intervals both halves become due on the
        // same ticks.
        return this.leftCamera.shouldCheckForObstruction() || this.rightCamera.shouldCheckForObstruction();
    }

    @Override
    public List<ViewSample> getPlannedViewSamples(int sampleCount) {
        List<ViewSample> samples = new ArrayList<>();
        samples.addAll(this.leftCamera.getPlannedViewSamples(sampleCount));
        samples.addAll(this.rightCamera.getPlannedViewSamples(sampleCount));
        return samples;
    }

    @Override
    public List<ViewSample> getCurrentViewSamples() {
        List<ViewSample> samples = new ArrayList<>();
        samples.addAll(this.leftCamera.getCurrentViewSamples());
        samples.addAll(this.rightCamera.getCurrentViewSamples());
        return samples;
    }
}
