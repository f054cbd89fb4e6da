/*
 * Spawns directional wind gust particles every tick and occasional wind-snow particles across the
 * effect area, and drives a periodic camera shake that is read through getCameraShakeIntensity.
 * tick advances ticksAlive, spawns particles, then runs a small shake cycle. When ticksAlive
 * reaches nextShakeTick and no shake is running, a 15-tick shake starts and the next one is
 * scheduled 60 to 100 ticks later.
 */
package com.nortevan.cobblemoncinematics.client.weather.effects;

import com.nortevan.cobblemoncinematics.particle.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Visual-only wind gusts for battles.
 * Spawns wind gust particles in directional patches + camera shake.
 */
public class StrongWindsWeatherEffect extends BaseWeatherEffect {
	/**
	 * Tick at which the next shake may start; acted on only once the running shake has ended.
	 */
	private int nextShakeTick;
	private float currentShakeIntensity = 0.0f;
	
	// Camera shake timing
	private static final int SHAKE_MIN_INTERVAL = 60;  // ~3 seconds
	private static final int SHAKE_MAX_INTERVAL = 100; // ~5 seconds
	private static final int SHAKE_DURATION = 15;
	private int shakeTicksRemaining = 0;

	public StrongWindsWeatherEffect(Vec3 center, double radius, double directionX, double directionZ) {
		super(center, radius, directionX, directionZ);
		scheduleNextShake();
	}

	@Override
	public void tick(ClientLevel level) {
		ticksAlive++;

		// Spawn wind gust particles - directional wind streaks
		int gustParticles = Math.max(0, Math.round(6.0f * intensityMultiplier));
		for (int i = 0; i < gustParticles; i++) {
			Vec3 pos = randomPointInRadius();
			double y = this.center.y + 1.0 + this.random.nextDouble() * 3.0;
			double speed = 0.20 + this.random.nextDouble() * 0.15;
			level.addParticle(ModParticles.WIND_GUST.get(),
					pos.x, y, pos.z,
					this.directionX * speed,
					(this.random.nextDouble() - 0.5) * 0.02,
					this.directionZ * speed);
		}

		// Also spawn some wind/snow particles every third tick
		if (this.intensityMultiplier > 0.2f && (this.ticksAlive % 3 == 0)) {
			// Skipped entirely at intensity 0.2 or below; otherwise one particle spawns every
			// third tick, 2 to 6 blocks above the center.
			Vec3 pos = randomPointInRadius();
			double y = this.center.y + 2.0 + this.random.nextDouble() * 4.0;
			double speed = 0.12 + this.random.nextDouble() * 0.08;
			level.addParticle(ModParticles.WIND_SNOW.get(),
					pos.x, y, pos.z,
					this.directionX * speed,
					0.01,
					this.directionZ * speed);
		}

		// Camera shake logic
		if (ticksAlive >= nextShakeTick && shakeTicksRemaining <= 0) {
			// Start a camera shake
			shakeTicksRemaining = SHAKE_DURATION;
			// Scheduled from the start of this shake, so shake starts are 60 to 100 ticks apart,
			// including the 15-tick shake itself.
			scheduleNextShake();
		}
		
		if (shakeTicksRemaining > 0) {
			shakeTicksRemaining--;
			// Shake intensity peaks in middle, fades at start/end
			float progress = 1.0f - ((float) shakeTicksRemaining / SHAKE_DURATION);
			currentShakeIntensity = (float) (Math.sin(progress * Math.PI) * 1.5);
		} else {
			// Between shakes any leftover intensity fades by 0.1 per tick down to 0.
			currentShakeIntensity = Math.max(0, currentShakeIntensity - 0.1f);
		}
	}

	private void scheduleNextShake() {
		// nextInt(41) adds 0 to 40, so the next shake comes 60 to 100 ticks after the current
		// ticksAlive.
		nextShakeTick = ticksAlive + SHAKE_MIN_INTERVAL + random.nextInt(SHAKE_MAX_INTERVAL - SHAKE_MIN_INTERVAL + 1);
	}

	@Override
	public float getCameraShakeIntensity() {
		// WeatherCameraShake takes the largest of these values across visible effects to jitter
		// the camera.
		return currentShakeIntensity * intensityMultiplier;
	}
}
