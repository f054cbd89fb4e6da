/* Stand-in for Minecraft 1.21.1's net.minecraft.client.Camera (not served here): the view placed at an entity's eyes, its angles and rotation. */
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private static final float DEG = (float) (Math.PI / 180.0);
    private static final double THIRD_PERSON_DISTANCE = 4.0;

    private boolean initialized;
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private boolean detached;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private float partialTickTime;

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.initialized = true;
        this.entity = entity;
        this.detached = detached;
        this.partialTickTime = partialTick;
        // Takes the entity's current angles and position, where Minecraft interpolates them by
        // partialTick, so the stored partialTick never moves the view.
        setRotation(entity.getYRot(), entity.getXRot());
        setPosition(entity.getX(), entity.getY() + entity.getEyeHeight(), entity.getZ());
        if (detached) {
            if (thirdPersonReverse) {
                setRotation(yRot + 180.0F, -xRot);
            }
            double yaw = yRot * DEG;
            double pitch = xRot * DEG;
            // The offset is always four blocks here, while Minecraft shortens it where blocks are
            // in the way.
            double back = THIRD_PERSON_DISTANCE * Math.cos(pitch);
            setPosition(position.x + Math.sin(yaw) * back, position.y + Math.sin(pitch) * THIRD_PERSON_DISTANCE, position.z - Math.cos(yaw) * back);
        }
    }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * DEG, -xRot * DEG, 0.0F);
    }

    /** NeoForge's addition: applies the angles of ViewportEvent.ComputeCameraAngles. */
    public void setAnglesInternal(float yaw, float pitch) {
        setRotation(yaw, pitch);
    }

    protected void setPosition(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public Vec3 getPosition() {
        return position;
    }

    public BlockPos getBlockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isDetached() {
        return detached;
    }

    public float getPartialTickTime() {
        return partialTickTime;
    }

    /** The stand-in world holds no fluid or powder-snow blocks, so the camera is only ever in air. */
    public FogType getFluidInCamera() {
        return FogType.NONE;
    }
}
