/*
 * Spawns snowflake particles around the camera each tick while the camera is near the battle
 * circle, and supplies a fog density and color that WeatherFogRenderer blends in. tick first
 * checks that a player exists and that the camera is close enough, then builds a unit wind
 * direction and works out a flake count from getSnowDensity and intensityMultiplier. For each
 * flake it asks pickSpawnPoint for a spot inside the battle radius. Each flake's velocity mixes
 * steady wind, a gust driven by time and position, and small random jitter, so nearby flakes sway
 * together while still differing.
 */
package com.nortevan.cobblemoncinematics.client.weather.effects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

/**
 * Visual-only snowfall for battles.
 * Uses vanilla snowflake particles around the camera with a shared wind profile.
 */
public class SnowWeatherEffect extends BaseWeatherEffect {
	private static final int SPAWN_ATTEMPTS = 4;
	/**
	 * Extra horizontal slack beyond radius within which the camera still gets snow, so flakes are
	 * already falling as it walks in.
	 */
	private static final double ACTIVATION_BUFFER = 12.0;
	/**
	 * Caps the disc around the camera that flakes spawn in; a battle radius of 20 gives a spawn
	 * disc of 9, while a radius of 5 gives 7.
	 */
	private static final double LOCAL_SPAWN_RADIUS = 9.0;
	private static final float MIN_SNOW_SCALE = 0.55f;
	private static final float MAX_SNOW_SCALE = 0.75f;

	public SnowWeatherEffect(Vec3 center, double radius, double directionX, double directionZ) {
		super(center, radius, directionX, directionZ);
	}

	@Override
	public boolean needsSnowRendering() {
		// Returns false, so this effect shows its snow only through the particles spawned in tick.
		return false;
	}

	@Override
	public float getFogDensity() {
		// Scales with intensityMultiplier; at 0.5 the density is 0.21, which WeatherFogRenderer
		// then multiplies by its distance falloff.
		return 0.42f * intensityMultiplier;
	}

	@Override
	public float getFogR() {
		// The three fog components form a slightly bluish white; WeatherFogRenderer averages them
		// with other effects' colors by weight.
		return 0.86f;
	}

	@Override
	public float getFogG() {
		return 0.89f;
	}

	@Override
	public float getFogB() {
		return 0.92f;
	}

	@Override
	public void tick(ClientLevel level) {
		// Counted before the early returns, so the gust phase keeps advancing even while no flakes
		// spawn.
		ticksAlive++;

		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null) {
			return;
		}

		Vec3 camPos = mc.gameRenderer.getMainCamera().getPosition();
		double camDx = camPos.x - this.center.x;
		double camDz = camPos.z - this.center.z;
		double activationRange = this.radius + ACTIVATION_BUFFER;
		// Compares squared horizontal distances to avoid a square root; the camera's height is
		// ignored.
		if ((camDx * camDx) + (camDz * camDz) > activationRange * activationRange) {
			return;
		}

		double windX = this.directionX;
		double windZ = this.directionZ;
		double windLen = Math.sqrt(windX * windX + windZ * windZ);
		// A zero or near-zero direction cannot be normalized, so a fresh random heading is drawn
		// each tick and calm snow drifts in changing directions.
		if (windLen > 0.0001) {
			windX /= windLen;
			windZ /= windLen;
		} else {
			double angle = this.random.nextDouble() * Math.PI * 2.0;
			windX = Math.cos(angle);
			windZ = Math.sin(angle);
		}

		// At least 12 base flakes per tick: getSnowDensity 1.0 gives 24, while 0.3 gives 7, which
		// is raised to 12. Intensity 0.5 then halves 24 to 12.
		int baseFlakes = Math.max(12, (int) (24.0f * getSnowDensity()));
		int flakesPerTick = (int) (baseFlakes * this.intensityMultiplier);
		// A small intensity truncates to zero (12 × 0.05 = 0.6 becomes 0), and then nothing spawns
		// this tick.
		if (flakesPerTick <= 0) {
			return;
		}

		double spawnRadius = Math.min(this.radius + 2.0, LOCAL_SPAWN_RADIUS);
		for (int i = 0; i < flakesPerTick; i++) {
			Vec3 spawnPos = pickSpawnPoint(camPos, spawnRadius);
			// No point inside the battle circle was found, so the flake is skipped rather than
			// retried; near the edge fewer flakes than flakesPerTick appear.
			if (spawnPos == null) {
				continue;
			}

			// Height is random from 1.5 below to 8.5 above the camera, replacing the y that
			// pickSpawnPoint returned.
			double y = camPos.y - 1.5 + this.random.nextDouble() * 10.0;

			// Phase depends on time and position, so neighbouring flakes get similar gusts that
			// change slowly; the sine terms keep each gust component within about ±0.02.
			double phase = this.ticksAlive * 0.07 + spawnPos.x * 0.11 + spawnPos.z * 0.09;
			double gustX = Math.sin(phase) * 0.012 + Math.cos(phase * 0.61) * 0.008;
			double gustZ = Math.cos(phase * 0.93 + 1.2) * 0.011 + Math.sin(phase * 0.49) * 0.007;

			double flow = 0.012 + this.random.nextDouble() * 0.020;
			double vx = windX * flow + gustX + (this.random.nextDouble() - 0.5) * 0.012;
			double vz = windZ * flow + gustZ + (this.random.nextDouble() - 0.5) * 0.012;
			// Falls between 0.02 and 0.05 blocks per tick.
			double vy = -0.02 - this.random.nextDouble() * 0.03;

			Particle snowflake = mc.particleEngine.createParticle(
					ParticleTypes.SNOWFLAKE,
					spawnPos.x,
					y,
					spawnPos.z,
					vx,
					vy,
					vz);
			// createParticle may return null, so scaling is guarded.
			if (snowflake != null) {
				float scale = MIN_SNOW_SCALE
						+ this.random.nextFloat() * (MAX_SNOW_SCALE - MIN_SNOW_SCALE);
				snowflake.scale(scale);
			}
		}
	}

	/**
	 * Tries up to SPAWN_ATTEMPTS random points in the disc around the camera and returns the first
	 * whose x and z lie inside the battle circle, or null if none does. Taking the square root of
	 * the random value spreads points evenly over the disc's area instead of bunching them at the
	 * centre.
	 */
	private Vec3 pickSpawnPoint(Vec3 camPos, double spawnRadius) {
		for (int attempt = 0; attempt < SPAWN_ATTEMPTS; attempt++) {
			double angle = this.random.nextDouble() * Math.PI * 2.0;
			double dist = Math.sqrt(this.random.nextDouble()) * spawnRadius;
			double x = camPos.x + Math.cos(angle) * dist;
			double z = camPos.z + Math.sin(angle) * dist;

			if (isInsideBattleRadius(x, z)) {
				return new Vec3(x, camPos.y, z);
			}
		}

		return null;
	}

	private boolean isInsideBattleRadius(double x, double z) {
		double dx = x - this.center.x;
		double dz = z - this.center.z;
		// Uses <=, so points exactly on the boundary count as inside.
		return (dx * dx) + (dz * dz) <= (this.radius * this.radius);
	}
}
