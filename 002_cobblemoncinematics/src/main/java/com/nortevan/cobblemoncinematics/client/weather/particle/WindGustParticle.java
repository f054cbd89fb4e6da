/*
 * Client particle for a wind gust; the Provider builds one per spawn and tick animates it. The
 * gust moves at its spawn velocity for its whole life, with no block collision. A small vertical
 * sine sway rides on top of that velocity. Its alpha rises and falls once over its 20 to 35 tick
 * life.
 */
package com.nortevan.cobblemoncinematics.client.weather.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class WindGustParticle extends TextureSheetParticle {

    private static final float MAX_ALPHA = 0.45F;

    /**
     * Spawn velocity, restored every tick so friction in the base tick never slows the gust.
     */
    private final double baseXSpeed;
    private final double baseYSpeed;
    private final double baseZSpeed;
    /**
     * Vertical sway parameters: a random phase, a rate of 0.25 to 0.5 radians per tick (a period
     * of about 13 to 25 ticks) and a height of 0.006 to 0.016 per tick.
     */
    private final float swayPhase;
    private final float swayFreq;
    private final float swayAmp;

    protected WindGustParticle(
            ClientLevel level,
            double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed,
            SpriteSet sprites) {
        super(level, x, y, z);

        // The gust keeps the wind's speed and direction it was spawned with.
        this.baseXSpeed = xSpeed;
        this.baseYSpeed = ySpeed;
        this.baseZSpeed = zSpeed;
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        this.hasPhysics = false;

        this.lifetime = 20 + this.random.nextInt(16);
        this.quadSize = 0.20F + this.random.nextFloat() * 0.15F;

        this.rCol = 0.92F + this.random.nextFloat() * 0.08F;
        this.gCol = 0.94F + this.random.nextFloat() * 0.06F;
        this.bCol = 0.96F + this.random.nextFloat() * 0.04F;
        // Starts invisible; tick raises alpha along the fade curve.
        this.alpha = 0.0F;

        this.swayPhase = this.random.nextFloat() * 6.2832F;
        this.swayFreq = 0.25F + this.random.nextFloat() * 0.25F;
        this.swayAmp = 0.006F + this.random.nextFloat() * 0.010F;

        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        float t = this.age + this.swayPhase;
        // Reset before the base tick moves the particle, so each move uses the spawn speed plus
        // the sway rather than whatever friction left from the last tick.
        this.xd = this.baseXSpeed;
        this.yd = this.baseYSpeed + Math.sin(t * this.swayFreq) * this.swayAmp;
        this.zd = this.baseZSpeed;

        super.tick();

        float progress = (float) this.age / this.lifetime;
        // Alpha goes from 0 up to 0.45 at half life and back to 0 at the end. A third of the way
        // through it is 0.45 × sin(60°) ≈ 0.39.
        this.alpha = MAX_ALPHA * (float) Math.sin(Math.PI * Math.min(1.0F, progress));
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
            return new WindGustParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
