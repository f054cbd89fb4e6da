/*
 * Spawns falling hail across the circular area every tick, with part of it gathered into two
 * drifting "blanket" bands. Each band is wide across the wind and thin along it, centered at ±0.4
 * × radius crosswind. The bands slide downwind from −0.9r to +0.95r and then wrap around. The
 * constructor fixes a unit wind vector and its perpendicular and precomputes the band geometry
 * from the radius. tick sizes both particle batches from the intensity multiplier.
 */
package com.nortevan.cobblemoncinematics.client.weather.effects;

import com.nortevan.cobblemoncinematics.particle.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public class HailWeatherEffect extends BaseWeatherEffect {
    private static final int BASE_HAIL_PARTICLES = 58;
    private static final int BASE_BLANKET_PARTICLES = 34;
    private static final int MIN_AMBIENT_HAIL_PARTICLES = 8;
    private static final int MIN_BLANKET_PARTICLES = 8;
    private static final int ACTIVE_BLANKET_COUNT = 2;
    private static final int MAX_BLANKET_SPAWN_ATTEMPTS = 8;

    private static final double BLANKET_CROSSWIND_SPAN = 0.40;
    private static final double BLANKET_START_OFFSET = 0.90;
    private static final double BLANKET_END_OFFSET = 0.95;
    private static final double BLANKET_WIDTH_FACTOR = 0.26;
    private static final double BLANKET_MIN_WIDTH = 2.8;
    private static final double BLANKET_THICKNESS = 0.8;
    private static final double BLANKET_DRIFT_SPEED = 0.145;

    private static final double HAIL_SPAWN_HEIGHT = 5.0;
    private static final double HAIL_SPAWN_HEIGHT_VARIATION = 7.0;
    private static final double HAIL_FORWARD_SPEED_MIN = 0.11;
    private static final double HAIL_FORWARD_SPEED_MAX = 0.17;
    private static final double HAIL_SIDE_VARIANCE = 0.018;
    private static final double HAIL_DROP_SPEED_MIN = 0.36;
    private static final double HAIL_DROP_SPEED_VARIATION = 0.08;
    private static final double HAIL_BLANKET_SPAWN_CHANCE = 0.35;
    private static final double MIN_WIND_LENGTH = 0.0001;

    private final double windX;
    private final double windZ;
    private final double crosswindX;
    private final double crosswindZ;
    private final double radiusSquared;
    private final double blanketWidth;
    private final double blanketStart;
    private final double blanketDriftRange;
    private final double blanketPhaseSpacing;

    public HailWeatherEffect(Vec3 center, double radius, double directionX, double directionZ) {
        super(center, radius, directionX, directionZ);

        // When the given direction is near zero length, normalizeWind picks a random heading
        // instead. That works here because the inherited random field is initialized before this
        // constructor body runs.
        Vec3 wind = normalizeWind(directionX, directionZ);
        this.windX = wind.x;
        this.windZ = wind.z;
        // The crosswind vector is the wind vector rotated 90°. Both are unit length, so offsets
        // along and across map to world positions without distortion.
        this.crosswindX = -wind.z;
        this.crosswindZ = wind.x;
        this.radiusSquared = radius * radius;
        // Worked example: for radius 10, width = max(2.8, 2.6) = 2.8, start = −9, drift range =
        // 18.5 and phase spacing = 9.25.
        this.blanketWidth = Math.max(BLANKET_MIN_WIDTH, radius * BLANKET_WIDTH_FACTOR);
        this.blanketStart = -radius * BLANKET_START_OFFSET;
        this.blanketDriftRange = radius * (BLANKET_START_OFFSET + BLANKET_END_OFFSET);
        this.blanketPhaseSpacing = blanketDriftRange / ACTIVE_BLANKET_COUNT;
    }

    @Override
    public void tick(ClientLevel level) {
        ticksAlive++;

        // Both counts have a floor of 8, so even at zero intensity 16 particles spawn per tick. At
        // full intensity the counts are 58 and 34, giving 92 per tick.
        int hailCount = Math.max(MIN_AMBIENT_HAIL_PARTICLES,
                Math.round(BASE_HAIL_PARTICLES * intensityMultiplier));
        int blanketCount = Math.max(MIN_BLANKET_PARTICLES,
                Math.round(BASE_BLANKET_PARTICLES * intensityMultiplier));

        for (int i = 0; i < hailCount; i++) {
            // About 35% of the ambient hail is also placed inside the bands, on top of the
            // dedicated band batch below.
            spawnHailParticle(level, random.nextDouble() < HAIL_BLANKET_SPAWN_CHANCE);
        }

        for (int i = 0; i < blanketCount; i++) {
            spawnHailParticle(level, true);
        }
    }

    private Vec3 normalizeWind(double directionX, double directionZ) {
        double windLength = Math.sqrt(directionX * directionX + directionZ * directionZ);
        if (windLength > MIN_WIND_LENGTH) {
            return new Vec3(directionX / windLength, 0, directionZ / windLength);
        }

        double fallbackAngle = random.nextDouble() * Math.PI * 2.0;
        return new Vec3(Math.cos(fallbackAngle), 0, Math.sin(fallbackAngle));
    }

    private Vec3 randomPointInBlanket() {
        // Picks a band at random, then samples Gaussian offsets around its center: blanketWidth
        // across the wind and 0.8 along it. Points outside the radius circle are rejected. After 8
        // rejections it falls back to a uniform point in the disk.
        for (int attempt = 0; attempt < MAX_BLANKET_SPAWN_ATTEMPTS; attempt++) {
            int blanketIndex = random.nextInt(ACTIVE_BLANKET_COUNT);
            double blanketAcrossCenter = blanketCrosswindCenter(blanketIndex);
            double blanketAlongCenter = blanketAlongCenter(blanketIndex);

            double across = blanketAcrossCenter + random.nextGaussian() * blanketWidth;
            double along = blanketAlongCenter + random.nextGaussian() * BLANKET_THICKNESS;
            // Across and along are orthogonal offsets from the center, so this is the true squared
            // horizontal distance from the center.
            double distanceSquared = (across * across) + (along * along);

            if (distanceSquared > radiusSquared) {
                continue;
            }

            return new Vec3(
                    center.x + windX * along + crosswindX * across,
                    center.y,
                    center.z + windZ * along + crosswindZ * across);
        }

        return randomPointInRadius();
    }

    private double blanketCrosswindCenter(int blanketIndex) {
        // Index 0 maps to −1 and index 1 maps to +1. For radius 10 the band centers are −4 and +4
        // crosswind.
        double offset = ((blanketIndex / (double) (ACTIVE_BLANKET_COUNT - 1)) * 2.0) - 1.0;
        return offset * radius * BLANKET_CROSSWIND_SPAN;
    }

    private double blanketAlongCenter(int blanketIndex) {
        // The bands move 0.145 blocks per tick and are half a cycle apart. For radius 10 at tick
        // 0, band 0 sits at −9 and band 1 at 0.25. Each band wraps after about 128 ticks.
        double cycle = (ticksAlive * BLANKET_DRIFT_SPEED + blanketIndex * blanketPhaseSpacing) % blanketDriftRange;
        return blanketStart + cycle;
    }

    private void spawnHailParticle(ClientLevel level, boolean forceBlanket) {
        Vec3 pos = forceBlanket ? randomPointInBlanket() : randomPointInRadius();
        // Spawn height ranges from 5 to 12 blocks above the center.
        double y = center.y + HAIL_SPAWN_HEIGHT + random.nextDouble() * HAIL_SPAWN_HEIGHT_VARIATION;
        double forwardSpeed = HAIL_FORWARD_SPEED_MIN
                + random.nextDouble() * (HAIL_FORWARD_SPEED_MAX - HAIL_FORWARD_SPEED_MIN);
        // Sideways speed lies in ±0.009, which jitters each particle slightly off the wind line.
        double sideSpeed = (random.nextDouble() - 0.5) * HAIL_SIDE_VARIANCE;

        level.addParticle(
                ModParticles.HAIL_ICE.get(),
                pos.x, y, pos.z,
                windX * forwardSpeed + crosswindX * sideSpeed,
                -HAIL_DROP_SPEED_MIN - random.nextDouble() * HAIL_DROP_SPEED_VARIATION,
                windZ * forwardSpeed + crosswindZ * sideSpeed);
    }
}
