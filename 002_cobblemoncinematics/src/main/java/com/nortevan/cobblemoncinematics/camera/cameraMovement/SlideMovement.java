/*
 * Slides the camera in a straight line across a point at radius from center, at a random angle and
 * center.y + height. The line runs perpendicular to that angle, from one end to the other as
 * scaled progress goes from 0 to 1. The constructor aims the stand once at focusTarget, and doTick
 * only moves it, so its facing stays fixed for the whole slide. startMovement adds the stand to
 * the level, and planned samples span the whole run.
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

public class SlideMovement extends CameraMovementBase {


    public final int angleOffset = (new Random()).nextInt(360);
    public final PanDirection panDirection;

    public SlideMovement(Level level, Vec3 center, int radius, int height, int maxTicks) {
        this(level, center, center, radius, height, maxTicks);
    }

    public SlideMovement(Level level, Vec3 center, Vec3 focusTarget, int radius, int height, int maxTicks) {
        this.level = level;
        this.radius = radius;
        this.center = center;
        this.focusTarget = focusTarget == null ? center : focusTarget;
        this.height = height;
        this.maxTicks = maxTicks;
        this.tick = 1;
        List<PanDirection> values = Arrays.asList(PanDirection.values());
        Collections.shuffle(values);
        this.panDirection = values.get(0);

        // Both positions are computed before any stand exists; only the clamped results are used.
        Vec3 initialPos = determineNextPos();
        Vec3 halfwayPos = determineHalfwayPos();
        Vec3 safeHalfwayPos = CameraFraming.clampToObstructions(level, this.focusTarget, halfwayPos);
        ArmorStand camera = CameraEngine.createCameraStand(level, safeHalfwayPos.x, safeHalfwayPos.y, safeHalfwayPos.z);
        // The stand is created at the clamped midpoint and then moved to the clamped start before
        // lookAt, so its fixed facing is taken from the start point.
        camera.setPos(CameraFraming.clampToObstructions(level, this.focusTarget, initialPos));
        camera.lookAt(EntityAnchorArgument.Anchor.EYES, this.focusTarget);
        camera.setNoGravity(true);
        camera.setRightArmPose(new Rotations(-90, 0, 0));
        camera.setShowArms(true);

        this.camera = camera;

    }

    @Override
    public void startMovement() {
        this.level.addFreshEntity(this.camera);
    }

    public Vec3 determineNextPos(int tick) {
        double progress = getScaledProgress(tick);
        // The slide is twice the radius long, so the offset runs from −radius at progress 0 to
        // +radius at progress 1; radius 5 at progress 0.25 gives −2.5.
        final double slideLength = radius * 2;
        final double slideOffset = (progress - 0.5) * slideLength;
        final double lookAngle = Math.toRadians(this.angleOffset);
        // Turns 90° from the look angle, toward the side that panDirection picks.
        final double perpendicularAngle = lookAngle + (this.panDirection.getDirectionValue() * Math.PI / 2.0);
        // The fixed point on the circle that the slide passes through at half progress.
        final double camX = this.center.x + (this.radius * Math.cos(lookAngle));
        final double camZ = this.center.z + (this.radius * Math.sin(lookAngle));
        // Example: center (0,64,0), radius 5, height 3, angleOffset 0, RIGHT gives a line along z
        // from (5,67,−5) to (5,67,5).
        final double x = camX + (slideOffset * Math.cos(perpendicularAngle));
        final double z = camZ + (slideOffset * Math.sin(perpendicularAngle));
        return applyDistanceMultiplier(new Vec3(x, this.center.y + this.height, z));
    }

    @Override
    public Vec3 determineNextPos() {
        return determineNextPos(this.tick);
    }

    public Vec3 determineHalfwayPos() {
        // Integer division: maxTicks 101 gives tick 50.
        return determineNextPos(this.maxTicks / 2);
    }


    @Override
    public void doTick() {
        // Moves the stand without re-aiming it.
        final Vec3 newPos = CameraFraming.clampToObstructions(this.level, this.focusTarget, determineNextPos());
        this.camera.setPos(newPos);
    }

    @Override
    protected List<Vec3> samplePlannedPositions(int sampleCount) {
        int clampedSamples = Math.max(1, sampleCount);
        List<Vec3> positions = new ArrayList<>(clampedSamples);
        if (clampedSamples == 1) {
            positions.add(determineNextPos(this.tick));
            return positions;
        }

        for (int i = 0; i < clampedSamples; i++) {
            // Uses the same even spread as the orbit: 5 samples over 100 ticks give ticks 1, 26,
            // 51, 75 and 100.
            int sampledTick = 1 + (int) Math.round((double) (this.maxTicks - 1) * i / (clampedSamples - 1));
            positions.add(determineNextPos(sampledTick));
        }
        return positions;
    }

}
