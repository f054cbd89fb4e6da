/*
 * Client-side particle that rises at a steady speed for 15 to 29 ticks while fading out and
 * shrinking, drawn at full brightness. At construction each particle randomly picks one of two
 * motions: about 45% orbit a slowly drifting centre on a widening circle, and the rest drift
 * straight with small per-tick jitter. The nested Provider is the factory the client registers
 * with a sprite set, and it passes the spawn position and speed into the constructor.
 */
package com.nortevan.cobblemoncinematics.client.weather.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class LightningResidueParticle extends TextureSheetParticle {

    /**
     * Chosen once at construction; every spiral field below is zero unless this is true.
     */
    private final boolean spirals;
    private final double baseRiseSpeed;
    private final double baseXSpeed;
    private final double baseZSpeed;
    private final double spiralCenterX;
    private final double spiralCenterZ;
    private final double spiralRadiusGrowth;
    private final double spiralAngularSpeed;
    private final double driftX;
    private final double driftZ;

    /**
     * Mutable spiral state advanced each tick; the radius only grows, by spiralRadiusGrowth per
     * tick.
     */
    private double spiralRadius;
    private double spiralAngle;

    protected LightningResidueParticle(
            ClientLevel level,
            double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed,
            SpriteSet sprites) {
        super(level, x, y, z);

        // Base speeds are fixed at creation time with a small random spread
        this.baseXSpeed = xSpeed + (this.random.nextDouble() - 0.5) * 0.05;
        // Rise speed does not use the spawn ySpeed and is drawn from 0.05 to 0.15 per tick.
        this.baseRiseSpeed = 0.05 + this.random.nextDouble() * 0.10;
        this.baseZSpeed = zSpeed + (this.random.nextDouble() - 0.5) * 0.05;

        this.xd = this.baseXSpeed;
        this.yd = this.baseRiseSpeed;
        this.zd = this.baseZSpeed;

        // nextInt(15) yields 0 to 14, so lifetime is 15 to 29 ticks.
        this.lifetime = 15 + this.random.nextInt(15);
        this.quadSize = 0.10F + this.random.nextFloat() * 0.15F;

        this.rCol = 1.0F;
        this.gCol = 1.0F;
        this.bCol = 1.0F;
        this.alpha = 1.0F;

        this.hasPhysics = false;

        this.spirals = this.random.nextFloat() < 0.45F;
        if (this.spirals) {
            this.spiralCenterX = x + (this.random.nextDouble() - 0.5) * 0.2;
            this.spiralCenterZ = z + (this.random.nextDouble() - 0.5) * 0.2;
            this.spiralRadius = 0.06 + this.random.nextDouble() * 0.20;
            this.spiralRadiusGrowth = 0.0015 + this.random.nextDouble() * 0.004;
            this.spiralAngle = this.random.nextDouble() * Math.PI * 2.0;
            // Magnitude is 0.20 to 0.45 radians per tick with a random direction, so one turn
            // takes about 14 to 31 ticks, roughly one revolution per lifetime.
            this.spiralAngularSpeed = (0.20 + this.random.nextDouble() * 0.25) * (this.random.nextBoolean() ? 1.0 : -1.0);
            // The centre drifts at 35% of the base speed, further scaled by 0.08 in tick(), e.g. a
            // baseXSpeed of 0.1 moves it 0.0028 per tick.
            this.driftX = this.baseXSpeed * 0.35;
            this.driftZ = this.baseZSpeed * 0.35;
        } else {
            this.spiralCenterX = x;
            this.spiralCenterZ = z;
            this.spiralRadius = 0.0;
            this.spiralRadiusGrowth = 0.0;
            this.spiralAngle = 0.0;
            this.spiralAngularSpeed = 0.0;
            this.driftX = 0.0;
            this.driftZ = 0.0;
        }

        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public int getLightColor(float partialTick) {
        // Packs block and sky light of 240 each, the full-bright value, so the particle is lit the
        // same regardless of its surroundings.
        return 240 << 16 | 240;
    }

    @Override
    public void tick() {
        // Velocities are set before super.tick(), which moves by them, so base-class friction only
        // scales values that the next tick overwrites.
        if (this.spirals) {
            this.spiralAngle += this.spiralAngularSpeed;
            this.spiralRadius += this.spiralRadiusGrowth;

            double orbitCenterX = this.spiralCenterX + this.driftX * this.age * 0.08;
            double orbitCenterZ = this.spiralCenterZ + this.driftZ * this.age * 0.08;

            double targetX = orbitCenterX + Math.cos(this.spiralAngle) * this.spiralRadius;
            double targetZ = orbitCenterZ + Math.sin(this.spiralAngle) * this.spiralRadius;

            // Steers 80% of the way toward the point on the circle each tick rather than jumping
            // there, which smooths the path.
            this.xd = (targetX - this.x) * 0.8;
            this.yd = this.baseRiseSpeed;
            this.zd = (targetZ - this.z) * 0.8;
            // Spins the quad in the orbit's direction; signum is never zero because the angular
            // speed magnitude is at least 0.20.
            this.roll += (float) (0.15 * Math.signum(this.spiralAngularSpeed));
        } else {
            // Jitter of up to ±0.006 around the base speed, redrawn every tick.
            this.xd = this.baseXSpeed + (this.random.nextDouble() - 0.5) * 0.012;
            this.yd = this.baseRiseSpeed;
            this.zd = this.baseZSpeed + (this.random.nextDouble() - 0.5) * 0.012;
        }

        super.tick();

        // Read after super.tick() has advanced age, so alpha falls linearly to zero at the end of
        // life.
        float progress = (float) this.age / this.lifetime;
        this.alpha = Math.max(0.0F, 1.0F - progress);
        // Shrinks 3% per tick; after 20 ticks the quad is about 54% of its spawn size.
        this.quadSize *= 0.97F;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed) {
            return new LightningResidueParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
