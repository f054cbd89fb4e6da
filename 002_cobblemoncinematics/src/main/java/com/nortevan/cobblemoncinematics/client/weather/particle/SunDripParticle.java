/*
 * Client-side glowing orange droplet particle that floats upward, sways horizontally, fades
 * quadratically and shrinks slowly over 26 to 45 ticks. Negative gravity together with friction
 * 0.92 in the base tick keeps it rising, and tick() caps vertical speed before delegating. The
 * nested Provider passes spawn position and speed into the constructor.
 */
package com.nortevan.cobblemoncinematics.client.weather.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class SunDripParticle extends TextureSheetParticle {

    private final float wobblePhase;
    private final float wobbleSpeed;
    private final float wobbleStrength;

    protected SunDripParticle(
            ClientLevel level,
            double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed,
            SpriteSet sprites) {
        super(level, x, y, z);

        this.xd = xSpeed + (this.random.nextDouble() - 0.5) * 0.005;
        // A negative spawn ySpeed is dropped by Math.max; an upward spawn speed adds to a random
        // base of 0.020 to 0.045.
        this.yd = 0.020 + this.random.nextDouble() * 0.025 + Math.max(0.0, ySpeed);
        this.zd = zSpeed + (this.random.nextDouble() - 0.5) * 0.005;
        // Negative gravity pushes yd upward in the base tick instead of pulling it down.
        this.gravity = -0.045F;
        this.friction = 0.92F;

        this.hasPhysics = false;

        this.lifetime = 26 + this.random.nextInt(20);
        this.quadSize = 0.14F + this.random.nextFloat() * 0.11F;

        this.rCol = 1.0F;
        this.gCol = 0.42F + this.random.nextFloat() * 0.12F;
        this.bCol = 0.05F + this.random.nextFloat() * 0.06F;
        this.alpha = 0.92F;

        this.wobblePhase = this.random.nextFloat() * (float) (Math.PI * 2.0);
        this.wobbleSpeed = 0.28F + this.random.nextFloat() * 0.35F;
        this.wobbleStrength = 0.0008F + this.random.nextFloat() * 0.0016F;

        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public int getLightColor(float partialTick) {
        return 240 << 16 | 240;
    }

    @Override
    public void tick() {
        float t = this.age + this.wobblePhase;
        // The wobble is added, not assigned, so it accumulates into a swaying drift that friction
        // keeps bounded.
        this.xd += Math.sin(t * this.wobbleSpeed) * this.wobbleStrength;
        this.zd += Math.cos(t * this.wobbleSpeed) * this.wobbleStrength;

        // Caps upward speed before the base tick, e.g. a spawn ySpeed of 0.1 gives 0.12 to 0.145,
        // clamped to 0.09.
        if (this.yd > 0.09) {
            this.yd = 0.09;
        }

        super.tick();

        float lifeProgress = (float) this.age / this.lifetime;
        // Squared progress keeps alpha high early: at half life it is 0.92 × 0.75 = 0.69.
        this.alpha = Math.max(0.0F, 0.92F * (1.0F - lifeProgress * lifeProgress));
        this.quadSize *= 0.992F;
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
            return new SunDripParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
