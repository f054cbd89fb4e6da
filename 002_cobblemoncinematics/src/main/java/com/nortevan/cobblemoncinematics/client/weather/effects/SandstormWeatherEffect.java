package com.nortevan.cobblemoncinematics.client.weather.effects;

import com.nortevan.cobblemoncinematics.particle.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Sandstorm: blowing sand grains plus occasional tumbleweeds rolling across the
 * battle area.
 *
 * Tumbleweeds: spawn on a flank (left or right of the wind line) one radius
 * out from the center and roll downwind across the battle area with a slight
 * drift back toward the wind line.
 */
public class SandstormWeatherEffect extends BaseWeatherEffect {

    private int nextTumbleweedTick;

    public SandstormWeatherEffect(Vec3 center, double radius, double directionX, double directionZ) {
        super(center, radius, directionX, directionZ);
        scheduleNextTumbleweed();
    }

    @Override
    public void tick(ClientLevel level) {
        ticksAlive++;

        // ---- Blowing sand grains -------------------------------------------
        int sandParticles = Math.max(0, Math.round(18 * intensityMultiplier));
        for (int i = 0; i < sandParticles; i++) {
            Vec3 pos = randomPointInRadius();
            double y = center.y + random.nextDouble() * 4.0;
            double speed = 0.25 + random.nextDouble() * 0.20;
            double perpX = -directionZ;
            double perpZ = directionX;
            double lateralDrift = (random.nextDouble() - 0.5) * 0.12;
            double vy = (random.nextDouble() - 0.4) * 0.06;
            double vx = directionX * speed + perpX * lateralDrift
                      + (random.nextDouble() - 0.5) * 0.04;
            double vz = directionZ * speed + perpZ * lateralDrift
                      + (random.nextDouble() - 0.5) * 0.04;

            level.addParticle(
                random.nextBoolean() ? ModParticles.SAND_GRAIN_1.get() : ModParticles.SAND_GRAIN_2.get(),
                pos.x, y, pos.z, vx, vy, vz);
        }

        // ---- Tumbleweeds ---------------------------------------------------
        // Only spawn at or above 45% intensity.
        if (intensityMultiplier >= 0.45f && ticksAlive >= nextTumbleweedTick) {
            spawnTumbleweed(level);
            scheduleNextTumbleweed();
        }
    }

    private void spawnTumbleweed(ClientLevel level) {
        // randomly come from the left or right flank of the wind line,
        // offset sideways by the radius
        double perpX = -directionZ;
        double perpZ = directionX;
        double side = random.nextBoolean() ? -1.0 : 1.0;
        double startX = center.x + perpX * radius * side;
        double startZ = center.z + perpZ * radius * side;
        double y = center.y + 0.1;

        double speed = 0.04 + random.nextDouble() * 0.10;

        // Occasionally a tumbleweed gets a sudden burst of speed — like
        // a weak gust of wind catching it.
        if (random.nextFloat() < 0.20f) {
            speed += 0.05 + random.nextDouble() * 0.05;
        }

        double cross = 0.015 + random.nextDouble() * 0.04;

        double rollVx = directionX * speed - perpX * side * cross
                      + (random.nextDouble() - 0.5) * 0.01;
        double rollVz = directionZ * speed - perpZ * side * cross
                      + (random.nextDouble() - 0.5) * 0.01;
        double rollVy = 0.0;

        level.addParticle(ModParticles.TUMBLEWEED.get(), startX, y, startZ, rollVx, rollVy, rollVz);
    }

    private void scheduleNextTumbleweed() {
        // 200-399 ticks between tumbleweed spawn attempts.
        nextTumbleweedTick = ticksAlive + 200 + random.nextInt(200);
    }
}
