/*
 * Client particle for a falling hail pellet: the Provider builds one from the spawn position and
 * speed, and tick drives the rest of its life. The pellet falls under gravity with block collision
 * and spins while in the air. On the first tick it is on the ground, it hops up once and its
 * lifetime is cut short. In its last ticks its alpha fades to zero.
 */
package com.nortevan.cobblemoncinematics.client.weather.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class HailIceParticle extends TextureSheetParticle {

    private static final int FADE_TICKS = 8;

    /**
     * Roll added on each airborne tick, between -0.25 and 0.25 radians.
     */
    private final float spin;
    private boolean bounced;

    protected HailIceParticle(
            ClientLevel level,
            double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed,
            SpriteSet sprites) {
        super(level, x, y, z);

        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        this.gravity = 0.6F;
        this.friction = 0.99F;

        this.hasPhysics = true;

        this.lifetime = 40 + this.random.nextInt(20);
        this.quadSize = 0.06F + this.random.nextFloat() * 0.05F;

        this.rCol = 0.85F + this.random.nextFloat() * 0.10F;
        this.gCol = 0.92F + this.random.nextFloat() * 0.08F;
        this.bCol = 1.0F;
        this.alpha = 0.95F;

        this.spin = (this.random.nextFloat() - 0.5F) * 0.5F;
        // Random starting roll anywhere around a full turn; oRoll matches it so the first frame
        // does not interpolate from zero.
        this.roll = this.random.nextFloat() * 6.2832F;
        this.oRoll = this.roll;

        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        // Read before the base tick moves the pellet, so the hop scales with the speed it was
        // falling at on this tick.
        double fallSpeed = this.yd;
        // Saving last tick's roll lets the renderer interpolate between the old and new roll.
        this.oRoll = this.roll;

        super.tick();

        if (this.onGround) {
            if (!this.bounced) {
                // One small hop off the ground, then the pellet melts away.
                this.bounced = true;
                // Reverses a quarter of that speed upward, so falling at -0.4 gives a hop of 0.1;
                // bounced keeps this to a single hop.
                this.yd = -fallSpeed * 0.25;
                // Leaves at most 12 ticks to live. With age 30 and lifetime 50 the result is 42,
                // so the fade below starts at age 35.
                this.lifetime = Math.min(this.lifetime, this.age + FADE_TICKS + 4);
            }
        } else {
            this.roll += this.spin;
        }

        int remaining = this.lifetime - this.age;
        if (remaining < FADE_TICKS) {
            // Linear fade over the last 8 ticks: with 4 ticks left, alpha is 0.95 × 4 / 8 = 0.475.
            this.alpha = Math.max(0.0F, 0.95F * remaining / FADE_TICKS);
        }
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
            return new HailIceParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
