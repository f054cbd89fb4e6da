/*
 * Sun effect that, after the parent constructor runs, sets the inherited fields
 * sunDripParticlesPerTick to 3 and heatDistortionStrength to 0.6.
 */
package com.nortevan.cobblemoncinematics.client.weather.effects;

import net.minecraft.world.phys.Vec3;

public class ExtremeSunWeatherEffect extends SunWeatherEffect {

    public ExtremeSunWeatherEffect(Vec3 center, double radius, double directionX, double directionZ) {
        super(center, radius, directionX, directionZ);
        sunDripParticlesPerTick = 3;
        heatDistortionStrength  = 0.6f;
    }
}
