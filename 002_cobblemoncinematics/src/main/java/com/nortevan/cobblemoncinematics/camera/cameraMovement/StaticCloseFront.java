/*
 * Places one camera close to a single target, using the profile from
 * CameraFraming.resolveCloseShot. The camera sits back from the look target along the profile's
 * forward vector, sideways along its right vector on the chosen side, and at the profile's camera
 * height; it is then distance-scaled and clamped. determineNextPos also writes focusTarget, and
 * both the constructor and doTick rely on that side effect before aiming. StaticSplitCloseFront
 * uses two of these as its halves.
 */
package com.nortevan.cobblemoncinematics.camera.cameraMovement;

import com.nortevan.cobblemoncinematics.camera.CameraEngine;
import com.nortevan.cobblemoncinematics.camera.CameraFraming;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.Rotations;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Close shot of a single target; the camera is re-positioned from the target's close-shot profile every tick.
 * */
public class StaticCloseFront extends CameraMovementBase {

    /**
     * May be null; determineNextPos then falls back to a fixed point.
     */
    private final Entity target;
    /**
     * Always ±1: any non-negative argument becomes 1.0 and any negative one −1.0.
     */
    private final double lateralSide;

    public StaticCloseFront(Level level, Entity target, Vec3 center, int radius, int height, int maxTicks) {
        this(level, target, center, radius, height, maxTicks, 1.0D);
    }

    public StaticCloseFront(Level level, Entity target, Vec3 center, int radius, int height, int maxTicks, double lateralSide) {
        this.level = level;
        this.radius = radius;
        this.target = target;
        this.center = center;
        this.height = height;
        this.maxTicks = maxTicks;
        this.tick = 1;
        this.lateralSide = lateralSide >= 0.0D ? 1.0D : -1.0D;

        // Must run before lookAt because it sets focusTarget; with a null target the focus keeps
        // its inherited default (0,0,0).
        final Vec3 initialPos = determineNextPos();
        ArmorStand camera = CameraEngine.createCameraStand(level, initialPos.x, initialPos.y, initialPos.z);
        camera.lookAt(EntityAnchorArgument.Anchor.EYES, focusTarget);
        camera.setNoGravity(true);
        camera.setRightArmPose(new Rotations(-90, 0, 0));
        camera.setShowArms(true);
        this.camera = camera;

    }

    @Override
    public void startMovement() {
        this.level.addFreshEntity(this.camera);
    }

    @Override
    public Vec3 determineNextPos() {
        if (this.target == null) {
            // A fixed point returned without scaling or clamping, and focusTarget is left
            // unchanged.
            return new Vec3(0, 64, 0);
        }

        final CameraFraming.CloseShotProfile profile = CameraFraming.resolveCloseShot(
                this.target,
                this.center,
                this.radius,
                this.height
        );
        // Called every tick, so the focus follows the target's current profile.
        this.focusTarget = profile.lookTarget();
        // Example: look target (10,65,0), forward (1,0,0), backing distance 3, right (0,0,1),
        // lateral offset 1 and side −1 give (7,65,−1).
        Vec3 desiredPos = profile.lookTarget()
                .subtract(profile.forward().scale(profile.backingDistance()))
                .add(profile.right().scale(profile.lateralOffset() * this.lateralSide));
        // Only x and z come from the offsets; the height always comes from the profile.
        desiredPos = new Vec3(desiredPos.x, profile.cameraHeight(), desiredPos.z);
        // Runs after focusTarget is updated, so the scaling is about the new look target.
        desiredPos = applyDistanceMultiplier(desiredPos);
        return CameraFraming.clampToObstructions(this.level, profile.lookTarget(), desiredPos);
    }

    @Override
    public void doTick() {
        final Vec3 newPos = determineNextPos();
        this.camera.setPos(newPos);
        if (this.target != null && this.focusTarget != null) {
            this.camera.lookAt(EntityAnchorArgument.Anchor.EYES, focusTarget);
        }
    }
}
