/*
 * Rain variant whose rain density is 1.5 × intensity and whose lightning comes every 60–200 ticks.
 */
package com.nortevan.cobblemoncinematics.client.weather.effects;

import net.minecraft.world.phys.Vec3;

public class HarshRainWeatherEffect extends RainWeatherEffect {

    public HarshRainWeatherEffect(Vec3 center, double radius, double directionX, double directionZ) {
        super(center, radius, directionX, directionZ);
        // Much more frequent lightning
        lightningMinInterval = 60;
        lightningMaxInterval = 200;
        // Rescheduled because the parent constructor already booked the first strike using the
        // slower 200–600 interval.
        scheduleNextLightning();
    }

    @Override
    public float getRainDensity() {
        return 1.5f * intensityMultiplier;
    }
}
