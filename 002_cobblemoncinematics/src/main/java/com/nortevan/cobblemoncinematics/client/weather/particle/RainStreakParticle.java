/*
 * Client particle for a fast rain streak; the Provider builds one per spawn and tick updates it.
 * It falls straight down with block collision and no air drag. It is removed the tick it lands,
 * and otherwise fades out toward the end of its 20 to 29 tick life.
 */
package com.nortevan.cobblemoncinematics.client.weather.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class RainStreakParticle extends TextureSheetParticle {

    protected RainStreakParticle(
            ClientLevel level,
            double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed,
            SpriteSet sprites) {
        super(level, x, y, z);

        // Streaks fall fast; a spawn without downward speed still gets one.
        this.xd = xSpeed;
        // A downward spawn speed is kept as given; zero or upward speed is replaced with -0.8 to
        // -1.1.
        this.yd = ySpeed < 0.0 ? ySpeed : -0.8 - this.random.nextDouble() * 0.3;
        this.zd = zSpeed;
        this.gravity = 0.2F;
        // A friction of 1.0 means the base tick never slows the streak, so gravity only adds to
        // its fall speed.
        this.friction = 1.0F;

        this.hasPhysics = true;

        this.lifetime = 20 + this.random.nextInt(10);
        this.quadSize = 0.08F + this.random.nextFloat() * 0.05F;

        this.rCol = 0.62F + this.random.nextFloat() * 0.08F;
        this.gCol = 0.72F + this.random.nextFloat() * 0.08F;
        this.bCol = 0.90F;
        this.alpha = 0.65F;

        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        super.tick();

        // Landing ends the particle at once, so streaks never sit on the ground.
        if (this.onGround) {
            this.remove();
            return;
        }

        float progress = (float) this.age / this.lifetime;
        // The fade is slow at first and fast near the end: at half life alpha is 0.65 × 0.75 ≈
        // 0.49, and at full life it is 0.
        this.alpha = Math.max(0.0F, 0.65F * (1.0F - progress * progress));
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
            return new RainStreakParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
