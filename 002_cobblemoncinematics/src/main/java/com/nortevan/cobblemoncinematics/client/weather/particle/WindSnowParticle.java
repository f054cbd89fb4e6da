/*
 * Client particle for wind-blown snow; the Provider builds one per spawn and tick animates it. The
 * flake is carried by its spawn speed and circles around that wind direction. It sinks under light
 * gravity and spins, with no block collision. It fades out over its 40 to 69 tick life.
 */
package com.nortevan.cobblemoncinematics.client.weather.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class WindSnowParticle extends TextureSheetParticle {

    /**
     * Wind speed from the spawn, stored as floats; tick rebuilds the horizontal velocity from
     * these values every tick.
     */
    private final float baseXSpeed;
    private final float baseZSpeed;
    private final float wobblePhase;
    private final float wobbleFreq;
    private final float wobbleAmp;
    private final float spin;

    protected WindSnowParticle(
            ClientLevel level,
            double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed,
            SpriteSet sprites) {
        super(level, x, y, z);

        // Flakes ride the wind and sink slowly.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        // Light gravity. Since yd is never reset, the fall speed builds slowly on top of the spawn
        // speed.
        this.gravity = 0.02F;

        this.baseXSpeed = (float) xSpeed;
        this.baseZSpeed = (float) zSpeed;

        // There is no block collision, so flakes pass through terrain and vanish only when their
        // lifetime ends.
        this.hasPhysics = false;

        this.lifetime = 40 + this.random.nextInt(30);
        this.quadSize = 0.04F + this.random.nextFloat() * 0.04F;

        this.rCol = 0.95F + this.random.nextFloat() * 0.05F;
        this.gCol = 0.95F + this.random.nextFloat() * 0.05F;
        this.bCol = 1.0F;
        this.alpha = 0.90F;

        this.wobblePhase = this.random.nextFloat() * 6.2832F;
        this.wobbleFreq = 0.15F + this.random.nextFloat() * 0.25F;
        this.wobbleAmp = 0.010F + this.random.nextFloat() * 0.020F;
        // Roll added per tick, between -0.1 and 0.1 radians.
        this.spin = (this.random.nextFloat() - 0.5F) * 0.2F;

        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        // Saving last tick's roll lets the renderer interpolate between the old and new roll.
        this.oRoll = this.roll;

        super.tick();

        float t = this.age + this.wobblePhase;
        // Set after the base tick, so this wobble drives the next tick's move. Sine on x and
        // cosine on z of one angle circle the flake around its wind direction by up to wobbleAmp.
        this.xd = this.baseXSpeed + (float) Math.sin(t * this.wobbleFreq) * this.wobbleAmp;
        this.zd = this.baseZSpeed + (float) Math.cos(t * this.wobbleFreq) * this.wobbleAmp;
        this.roll += this.spin;

        float progress = (float) this.age / this.lifetime;
        // Alpha fades faster near the end: at half life it is 0.90 × 0.75 = 0.675, and at full
        // life it is 0.
        this.alpha = Math.max(0.0F, 0.90F * (1.0F - progress * progress));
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
            return new WindSnowParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
