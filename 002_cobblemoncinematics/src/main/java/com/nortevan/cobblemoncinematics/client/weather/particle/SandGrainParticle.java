/*
 * Client-side particle for a small tan grain that travels with its spawn velocity while weaving
 * side to side and bobbing, fading from 0.80 alpha to zero over 25 to 44 ticks. Each grain draws
 * its own wobble phase, frequencies and amplitudes at construction, so neighbouring grains move
 * out of step. The nested Provider is the registered factory that passes spawn position and speed
 * into the constructor.
 */
package com.nortevan.cobblemoncinematics.client.weather.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class SandGrainParticle extends TextureSheetParticle {

    /**
     * The spawn horizontal speed is kept so tick() can rebuild xd and zd around it instead of
     * letting them decay.
     */
    private final float baseXSpeed;
    private final float baseZSpeed;
    private final float wobblePhase;
    private final float wobbleFreqX;
    private final float wobbleFreqY;
    private final float wobbleFreqZ;
    private final float wobbleAmpLateral;
    private final float wobbleAmpVertical;

    protected SandGrainParticle(
            ClientLevel level,
            double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed,
            SpriteSet sprites) {
        super(level, x, y, z);

        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        this.baseXSpeed = (float) xSpeed;
        this.baseZSpeed = (float) zSpeed;

        this.lifetime = 25 + this.random.nextInt(20);

        this.quadSize = 0.05F + this.random.nextFloat() * 0.03F;

        this.rCol = 0.82F + this.random.nextFloat() * 0.10F;
        this.gCol = 0.72F + this.random.nextFloat() * 0.10F;
        this.bCol = 0.50F + this.random.nextFloat() * 0.10F;

        this.alpha = 0.80F;

        this.hasPhysics = false;

        // Phase spans 0 to about 2π, which desynchronises grains spawned on the same tick.
        this.wobblePhase = this.random.nextFloat() * 6.2832F;
        this.wobbleFreqX = 0.20F + this.random.nextFloat() * 0.35F;
        this.wobbleFreqY = 0.15F + this.random.nextFloat() * 0.30F;
        this.wobbleFreqZ = 0.20F + this.random.nextFloat() * 0.35F;
        this.wobbleAmpLateral = 0.010F + this.random.nextFloat() * 0.025F;
        this.wobbleAmpVertical = 0.008F + this.random.nextFloat() * 0.020F;

        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        // super.tick() runs first, so the move uses last tick's velocities, and friction is
        // applied before xd and zd are replaced below.
        super.tick();

        float progress = (float) this.age / this.lifetime;
        this.alpha = Math.max(0.0F, 0.80F * (1.0F - progress));

        float t = this.age + this.wobblePhase;
        // Two sine terms give a lateral offset of at most 1.5 × amplitude on x (1.4 on z), e.g. an
        // amplitude of 0.03 allows ±0.045 around the base speed.
        this.xd = this.baseXSpeed
                + (float) Math.sin(t * this.wobbleFreqX) * this.wobbleAmpLateral
                + (float) Math.cos(t * this.wobbleFreqX * 0.7F) * this.wobbleAmpLateral * 0.5F;
        this.zd = this.baseZSpeed
                + (float) Math.cos(t * this.wobbleFreqZ) * this.wobbleAmpLateral
                + (float) Math.sin(t * this.wobbleFreqZ * 0.6F) * this.wobbleAmpLateral * 0.4F;
        // Unlike xd and zd, yd is accumulated rather than reset, so the vertical bob builds on the
        // previous value and is damped only by base-class friction.
        this.yd += (float) Math.sin(t * this.wobbleFreqY) * this.wobbleAmpVertical;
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
            return new SandGrainParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
