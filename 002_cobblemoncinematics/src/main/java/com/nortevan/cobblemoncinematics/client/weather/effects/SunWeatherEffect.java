/*
 * Spawns rising sun-drip particles on the ground inside the effect area and exposes a heat
 * distortion strength that ramps up over the first 40 ticks. WeatherOverlayRenderer uses that
 * strength for its screen tint, and WeatherPostEffectManager uses it to choose a shader.
 */
package com.nortevan.cobblemoncinematics.client.weather.effects;

import com.nortevan.cobblemoncinematics.particle.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class SunWeatherEffect extends BaseWeatherEffect {
	protected int sunDripParticlesPerTick = 2;
	protected float heatDistortionStrength = 0.3f;

	public SunWeatherEffect(Vec3 center, double radius, double directionX, double directionZ) {
		super(center, radius, directionX, directionZ);
	}

	@Override
	public void tick(ClientLevel level) {
		ticksAlive++;

		// Two particles per tick at intensity 1, rounded to a whole count.
		int particleCount = Math.max(0, Math.round(sunDripParticlesPerTick * intensityMultiplier));
		for (int i = 0; i < particleCount; i++) {
			Vec3 pos = randomPointInRadius();
			int bx = (int) Math.floor(pos.x);
			int bz = (int) Math.floor(pos.z);
			// The MOTION_BLOCKING heightmap gives the top blocking surface of that column, so
			// particles start just above the ground: 0.03 up plus up to 0.18 more.
			double groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz) + 0.03;

			level.addParticle(ModParticles.SUN_DRIP.get(),
					pos.x + (this.random.nextDouble() - 0.5) * 0.4,
					groundY + this.random.nextDouble() * 0.18,
					pos.z + (this.random.nextDouble() - 0.5) * 0.4,
					(this.random.nextDouble() - 0.5) * 0.004,
					0.015 + this.random.nextDouble() * 0.020,
					(this.random.nextDouble() - 0.5) * 0.004);
		}
	}

	@Override
	public boolean hasHeatDistortion() {
		return true;
	}

	public float getHeatDistortionStrength() {
		// Linear fade-in: at tick 20 the ramp is 0.5, giving 0.3 × 0.5 = 0.15 at intensity 1; full
		// strength from tick 40 on.
		float ramp = Math.min(1.0f, ticksAlive / 40.0f);
		return heatDistortionStrength * ramp * intensityMultiplier;
	}
}
