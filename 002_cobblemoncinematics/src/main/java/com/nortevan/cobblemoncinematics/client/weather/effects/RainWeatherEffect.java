/*
 * Rain effect that turns on rain rendering and, at random intervals, strikes client-side lightning
 * inside the area. Each strike adds ground residue particles and a fading screen flash, and plays
 * thunder when a local player exists. tick compares ticksAlive with nextLightningTick, fires the
 * strike, then books the next one. The flash alpha is exposed through getScreenFlashAlpha.
 */
package com.nortevan.cobblemoncinematics.client.weather.effects;

import com.nortevan.cobblemoncinematics.particle.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class RainWeatherEffect extends BaseWeatherEffect {
    /**
     * This counter is static, so every rain effect draws from the same descending sequence of
     * negative ids, starting at −1.
     */
    private static int nextClientLightningEntityId = -1;

    protected int nextLightningTick;
    protected float flashAlpha = 0.0f;
    protected int lightningMinInterval = 200;
    protected int lightningMaxInterval = 600;

    public RainWeatherEffect(Vec3 center, double radius, double directionX, double directionZ) {
        super(center, radius, directionX, directionZ);
        scheduleNextLightning();
    }

    @Override
    public boolean needsRainRendering() {
        return true;
    }

    @Override
    public void tick(ClientLevel level) {
        ticksAlive++;

        // The next strike is booked relative to the tick on which this one fired.
        if (ticksAlive >= nextLightningTick) {
            triggerLightning(level);
            scheduleNextLightning();
        }
        // Fade out the screen flash
        if (flashAlpha > 0.0f) {
            // The decay also runs on the strike tick itself, so 0.8 becomes 0.74 straight away.
            // The flash reaches 0 after 14 ticks in total.
            flashAlpha = Math.max(0.0f, flashAlpha - 0.06f);
        }
    }

    protected void triggerLightning(ClientLevel level) {
        // Random strike position in a ring between 30% and 80% of the radius
        double offsetAngle = random.nextDouble() * Math.PI * 2;
        // The distance is uniform between 0.3r and 0.8r. For radius 20 that means 6 to 16 blocks
        // from the center.
        double offsetDist = radius * 0.3 + random.nextDouble() * radius * 0.5;
        double sx = center.x + Math.cos(offsetAngle) * offsetDist;
        double sz = center.z + Math.sin(offsetAngle) * offsetDist;
        int strikeX = (int)Math.floor(sx);
        int strikeZ = (int)Math.floor(sz);
        // The bolt sits 0.1 above the top motion-blocking block of the floored column, so it lands
        // on whatever surface is there.
        double sy = level.getHeight(Heightmap.Types.MOTION_BLOCKING, strikeX, strikeZ) + 0.1;

        spawnLightningVisual(level, sx, sy, sz);

        // Spawn ground residue particles at the strike point
        int residueCount = 20;
        for (int i = 0; i < residueCount; i++) {
            level.addParticle(
                ModParticles.LIGHTNING_RESIDUE.get(),
                sx + (random.nextDouble() - 0.5) * 1.5,
                sy + random.nextDouble() * 0.5,
                sz + (random.nextDouble() - 0.5) * 1.5,
                (random.nextDouble() - 0.5) * 0.08,
                0.05 + random.nextDouble() * 0.10,
                (random.nextDouble() - 0.5) * 0.08
            );
        }

        // Trigger screen flash
        flashAlpha = 0.8f;

        // Only play thunder if there is a local player
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            level.playLocalSound(sx, sy, sz,
                SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER,
                0.8f, 0.8f + random.nextFloat() * 0.4f, false);
        }
    }

    /**
     * Construct and add a purely client-side lightning bolt entity.
     * Negative entity IDs avoid collisions with server-assigned entity IDs,
     * and visual-only mode skips the gameplay/fire logic.
     */
    protected void spawnLightningVisual(ClientLevel level, double sx, double sy, double sz) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.setId(allocateClientLightningEntityId());
            bolt.setPos(sx, sy, sz);
            bolt.syncPacketPositionCodec(sx, sy, sz);
            bolt.setVisualOnly(true);
            level.addEntity(bolt);
        }
    }

    private static int allocateClientLightningEntityId() {
        // Hands out −1, −2 and so on. When the counter would reach Integer.MIN_VALUE it resets to
        // −1, so that value is never issued and the decrement cannot wrap to a positive id.
        int id = nextClientLightningEntityId--;
        if (nextClientLightningEntityId == Integer.MIN_VALUE) {
            nextClientLightningEntityId = -1;
        }
        return id;
    }

    protected void scheduleNextLightning() {
        // The interval is inclusive. nextInt returns 0 to (max − min), so the defaults give
        // 200–600 ticks. The bound must be positive, so max must not be less than min.
        nextLightningTick = ticksAlive + lightningMinInterval
            + random.nextInt(lightningMaxInterval - lightningMinInterval + 1);
    }

    @Override
    public float getScreenFlashAlpha() { return flashAlpha; }
}
