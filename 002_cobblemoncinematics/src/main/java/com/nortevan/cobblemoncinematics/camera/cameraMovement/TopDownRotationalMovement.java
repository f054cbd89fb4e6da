/*
 * Keeps the camera fixed above center at center.y + height and moves only its aim. Each doTick
 * points the stand at a spot circling focusTarget at half a block, which turns the view around the
 * vertical. The constructor calls doTick once, so the stand is already aimed before startMovement
 * adds it to the level. determineNextPos does not depend on tick, and doTick never moves the
 * stand.
 */
package com.nortevan.cobblemoncinematics.camera.cameraMovement;

import com.nortevan.cobblemoncinematics.camera.CameraEngine;
import com.nortevan.cobblemoncinematics.camera.CameraFraming;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.Rotations;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TopDownRotationalMovement extends CameraMovementBase {

    /**
     * Radius in blocks of the small circle the look point follows around focusTarget.
     */
    private static final double LOOK_TARGET_RADIUS = 0.5D;
    private static final double DEFAULT_ROTATION_SPEED = 0.01D;
    private static final double MIN_ANGULAR_STEP_RADIANS = Math.toRadians(1.42D);

    public final int angleOffset = (new Random()).nextInt(360);
    public final PanDirection panDirection;

    public TopDownRotationalMovement(Level level, Vec3 center, int height, int maxTicks) {
        this(level, center, center, height, maxTicks);
    }

    public TopDownRotationalMovement(Level level, Vec3 center, Vec3 focusTarget, int height, int maxTicks) {
        this.level = level;
        this.center = center;
        this.focusTarget = focusTarget == null ? center : focusTarget;
        this.height = height;
        this.maxTicks = maxTicks;
        this.tick = 1;
        final List<PanDirection> values = Arrays.asList(PanDirection.values());
        Collections.shuffle(values);
        this.panDirection = values.get(0);

        // The stand stays at this clamped position for the whole move.
        final Vec3 initialPos = CameraFraming.clampToObstructions(level, this.focusTarget, determineNextPos());
        ArmorStand camera = CameraEngine.createCameraStand(level, initialPos.x, initialPos.y, initialPos.z);
        camera.setNoGravity(true);
        camera.setRightArmPose(new Rotations(-90, 0, 0));
        camera.setShowArms(true);
        this.camera = camera;
        // Has to come after camera is assigned, because doTick aims this.camera.
        this.doTick();

    }

    @Override
    public void startMovement() {
        this.level.addFreshEntity(this.camera);
    }

    @Override
    public Vec3 determineNextPos() {
        // Example: center and focus at (0,64,0), height 10 and multiplier 2 give (0,84,0); a focus
        // away from center moves the camera off the vertical.
        return applyDistanceMultiplier(new Vec3(
                this.center.x,
                this.center.y + this.height,
                this.center.z
        ));
    }

    @Override
    public void doTick() {
        // With these constants the speed equals the 1.42° minimum, about 0.0248 radians per scaled
        // tick.
        double speed = Math.max(DEFAULT_ROTATION_SPEED, MIN_ANGULAR_STEP_RADIANS);
        double angle = Math.toRadians(this.angleOffset)
                + this.panDirection.getDirectionValue() * speed * getScaledTick(this.tick);
        // Example: angleOffset 90, RIGHT, scaled tick 1 gives an angle of about 91.42°, so the
        // look point is about (−0.012, 0.5) in x and z from the focus.
        double lookX = this.focusTarget.x + LOOK_TARGET_RADIUS * Math.cos(angle);
        double lookZ = this.focusTarget.z + LOOK_TARGET_RADIUS * Math.sin(angle);
        Vec3 lookTarget = new Vec3(lookX, this.focusTarget.y, lookZ);
        this.camera.lookAt(EntityAnchorArgument.Anchor.EYES, lookTarget);
    }


}
