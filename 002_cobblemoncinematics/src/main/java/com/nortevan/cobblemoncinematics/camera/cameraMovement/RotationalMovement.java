/*
 * Orbits the camera on a horizontal circle of the given radius around center, at center.y +
 * height, and keeps it aimed at focusTarget. The constructor picks a random start angle and pan
 * direction, computes the tick-1 position, clamps it against focusTarget and builds the stand,
 * which is only added to the level by startMovement. Each doTick recomputes the position for the
 * current tick, clamps it and re-aims. Planned samples spread across the whole run instead of only
 * the current tick.
 */
package com.nortevan.cobblemoncinematics.camera.cameraMovement;

import com.nortevan.cobblemoncinematics.camera.CameraEngine;
import com.nortevan.cobblemoncinematics.camera.CameraFraming;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.Rotations;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class RotationalMovement extends CameraMovementBase {

    /**
     * A total sweep of one tenth of a circle (36°) spread over maxTicks.
     */
    private static final double DEFAULT_SWEEP_RADIANS = Math.PI * 2.0D / 10.0D;
    /**
     * Lower bound on the per-tick step. For maxTicks of 26 or more, 36°/maxTicks falls below
     * 1.42°, so this bound wins; 100 ticks then sweep 142°.
     */
    private static final double MIN_ANGULAR_STEP_RADIANS = Math.toRadians(1.42D);

    public final int angleOffset = (new Random()).nextInt(360);
    public final PanDirection panDirection;


    public RotationalMovement(Level level, Vec3 center, int radius, int height, int maxTicks) {
        this(level, center, center, radius, height, maxTicks);
    }

    public RotationalMovement(Level level, Vec3 center, Vec3 focusTarget, int radius, int height, int maxTicks) {
        this.level = level;
        this.radius = radius;
        this.center = center;
        this.focusTarget = focusTarget == null ? center : focusTarget;
        this.height = height;
        this.maxTicks = maxTicks;
        this.tick = 1;
        // Shuffling the two enum values and taking the first picks a random pan direction.
        List<PanDirection> values = Arrays.asList(PanDirection.values());
        Collections.shuffle(values);
        this.panDirection = values.get(0);

        // Must run after tick, angleOffset and panDirection are set, because the position depends
        // on all three.
        Vec3 initialPos = CameraFraming.clampToObstructions(level, this.focusTarget, determineNextPos());
        ArmorStand camera = CameraEngine.createCameraStand(level, initialPos.x, initialPos.y, initialPos.z);
        camera.setNoGravity(true);
        camera.setRightArmPose(new Rotations(-90, 0, 0));
        camera.setShowArms(true);
        camera.lookAt(EntityAnchorArgument.Anchor.EYES, this.focusTarget);
        this.camera = camera;

    }

    @Override
    public void startMovement() {
        this.level.addFreshEntity(this.camera);
    }

    @Override
    public Vec3 determineNextPos() {
        return determineNextPos(this.tick);
    }

    private Vec3 determineNextPos(int sampledTick) {
        double desiredStep = DEFAULT_SWEEP_RADIANS / Math.max(this.maxTicks, 1);
        double angularStep = Math.max(desiredStep, MIN_ANGULAR_STEP_RADIANS);
        // Example: angleOffset 30, LEFT, step 1.42°, scaled tick 10 gives 30 − 14.2 = 15.8°.
        double angle = this.panDirection.getDirectionValue() * angularStep * getScaledTick(sampledTick) + Math.toRadians(this.angleOffset);
        double x = this.center.x + this.radius * Math.cos(angle);
        double z = this.center.z + this.radius * Math.sin(angle);
        // The multiplier scales about focusTarget, not center, so the circle shifts when the two
        // differ.
        return applyDistanceMultiplier(new Vec3(x, this.center.y + this.height, z));
    }

    @Override
    public void doTick() {
        Vec3 newPos = CameraFraming.clampToObstructions(this.level, this.focusTarget, determineNextPos());
        this.camera.setPos(newPos);
        this.camera.lookAt(EntityAnchorArgument.Anchor.EYES, this.focusTarget);
    }

    @Override
    protected List<Vec3> samplePlannedPositions(int sampleCount) {
        int clampedSamples = Math.max(1, sampleCount);
        List<Vec3> positions = new ArrayList<>(clampedSamples);
        // With one sample the current tick is used; otherwise the samples span the run from its
        // start.
        if (clampedSamples == 1) {
            positions.add(determineNextPos(this.tick));
            return positions;
        }

        for (int i = 0; i < clampedSamples; i++) {
            // Spreads samples evenly from tick 1 to maxTicks: 5 samples over 100 ticks give ticks
            // 1, 26, 51, 75 and 100.
            int sampledTick = 1 + (int) Math.round((double) (this.maxTicks - 1) * i / (clampedSamples - 1));
            positions.add(determineNextPos(sampledTick));
        }
        return positions;
    }



}
