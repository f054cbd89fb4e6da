/* Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.Particle (not served here): position, motion, age and colour, moved each tick as Minecraft does. */
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

/**
 * Moves particles as Minecraft does in outline, but with a cruder ground test in move.
 */
public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;

    /**
     * Minecraft's constructor also calls setSize(0.2F, 0.2F); this one does not, so the box stays
     * 0.6 by 1.8 until scale is called.
     */
    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    /** With a start motion: the given speed plus a random push, as Minecraft spreads it. */
    protected Particle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this(level, x, y, z);
        this.xd = xSpeed + (random.nextDouble() * 2.0 - 1.0) * 0.4F;
        this.yd = ySpeed + (random.nextDouble() * 2.0 - 1.0) * 0.4F;
        this.zd = zSpeed + (random.nextDouble() * 2.0 - 1.0) * 0.4F;
        double speed = (random.nextDouble() + random.nextDouble() + 1.0) * 0.15F;
        double length = Math.sqrt(xd * xd + yd * yd + zd * zd);
        this.xd = xd / length * speed * 0.4F;
        this.yd = yd / length * speed * 0.4F + 0.1F;
        this.zd = zd / length * speed * 0.4F;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7F;
            zd *= 0.7F;
        }
    }

    /** Moves by the delta; with physics, a particle stops falling on the first solid block below it. */
    public void move(double dx, double dy, double dz) {
        // Minecraft collides the particle's box with block shapes on every axis and resets
        // onGround on each move; here only a fall is checked, against one block taken as a full
        // cube, and onGround never goes back to false.
        if (hasPhysics && dy < 0.0) {
            BlockPos below = BlockPos.containing(x, y + dy, z);
            if (!level.getBlockState(below).isAir()) {
                dy = below.getY() + 1.0 - y;
                yd = 0.0;
                onGround = true;
            }
        }
        setPos(x + dx, y + dy, z + dz);
    }

    public Particle scale(float scale) {
        bbWidth = 0.2F * scale;
        bbHeight = 0.2F * scale;
        return this;
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTicks);

    public abstract ParticleRenderType getRenderType();

    protected int getLightColor(float partialTick) {
        BlockPos pos = BlockPos.containing(x, y, z);
        return level.isLoaded(pos) ? LevelRenderer.getLightColor(level, pos) : 0;
    }

    /** NeoForge's addition: the box used to cull the particle. */
    public AABB getRenderBoundingBox(float partialTicks) {
        return new AABB(x - bbWidth / 2.0, y, z - bbWidth / 2.0, x + bbWidth / 2.0, y + bbHeight, z + bbWidth / 2.0);
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
