/*
 * Client particle for heat haze rising off hot ground; the Provider builds one per spawn and tick
 * animates it. It drifts upward with no gravity and no block collision. Each tick a circular
 * sideways push makes it waver, its alpha follows half a sine wave over its life, and its size
 * keeps growing. The three wobble values are fixed at spawn and differ per particle.
 */
package com.nortevan.cobblemoncinematics.client.weather.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class HeatShimmerParticle extends TextureSheetParticle {

    private static final float MAX_ALPHA = 0.28F;

    /**
     * The random phase keeps neighbouring particles from swaying in step; the speed and strength
     * set how fast and how hard the push turns and pushes.
     */
    private final float wobblePhase;
    private final float wobbleSpeed;
    private final float wobbleStrength;

    protected HeatShimmerParticle(
            ClientLevel level,
            double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed,
            SpriteSet sprites) {
        super(level, x, y, z);

        // Hot air rises slowly off the ground and wavers sideways.
        this.xd = xSpeed + (this.random.nextDouble() - 0.5) * 0.004;
        // The particle always rises: 0.010 to 0.025 plus any upward spawn speed. A downward spawn
        // speed is ignored.
        this.yd = 0.010 + this.random.nextDouble() * 0.015 + Math.max(0.0, ySpeed);
        this.zd = zSpeed + (this.random.nextDouble() - 0.5) * 0.004;
        this.gravity = 0.0F;
        this.friction = 0.96F;

        this.hasPhysics = false;

        this.lifetime = 30 + this.random.nextInt(25);
        this.quadSize = 0.25F + this.random.nextFloat() * 0.20F;

        this.rCol = 1.0F;
        this.gCol = 0.92F + this.random.nextFloat() * 0.06F;
        this.bCol = 0.80F + this.random.nextFloat() * 0.10F;
        // Starts invisible so it does not pop in; tick raises alpha along the fade curve.
        this.alpha = 0.0F;

        this.wobblePhase = this.random.nextFloat() * (float) (Math.PI * 2.0);
        this.wobbleSpeed = 0.20F + this.random.nextFloat() * 0.25F;
        this.wobbleStrength = 0.0010F + this.random.nextFloat() * 0.0015F;

        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        float t = this.age + this.wobblePhase;
        // Sine on x and cosine on z of the same angle push the velocity around a circle. Friction
        // of 0.96 in the base tick keeps the pushes from building up without bound.
        this.xd += Math.sin(t * this.wobbleSpeed) * this.wobbleStrength;
        this.zd += Math.cos(t * this.wobbleSpeed) * this.wobbleStrength;

        super.tick();

        // Fades in and out over its life, growing as it rises.
        float lifeProgress = (float) this.age / this.lifetime;
        // Alpha is 0 at birth, 0.28 at halfway and 0 again at the end; a quarter of the way
        // through it is about 0.20. The min keeps the sine from going negative.
        this.alpha = MAX_ALPHA * (float) Math.sin(Math.PI * Math.min(1.0F, lifeProgress));
        // Growth compounds per tick: over the longest life of 54 ticks the size grows about 1.38
        // times.
        this.quadSize *= 1.006F;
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
            return new HeatShimmerParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
