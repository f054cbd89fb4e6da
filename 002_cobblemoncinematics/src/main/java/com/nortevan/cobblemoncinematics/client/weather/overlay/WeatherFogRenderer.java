/*
 * Reshapes terrain fog and tints the fog color from nearby weather effects. Both handlers call
 * sampleFog, which sums each visible effect's fog density weighted by how close the camera is
 * horizontally to that effect's center. It also averages the effects' colors by the same weights.
 * onRenderFog pulls the fog distances in by the resulting strength, and onComputeFogColor blends
 * the vanilla fog color toward the averaged color by that strength. As a result, an effect's fog
 * fades out smoothly as the camera moves away.
 */
package com.nortevan.cobblemoncinematics.client.weather.overlay;

import com.mojang.blaze3d.shaders.FogShape;
import com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager;
import com.nortevan.cobblemoncinematics.client.weather.WeatherEffectInstance;
import com.nortevan.cobblemoncinematics.client.weather.effects.BaseWeatherEffect;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Adds weather-themed terrain fog from visible weather effects.
 * Weather effects blend in when the camera is near the effect center.
 */
@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT)
public final class WeatherFogRenderer {
	private static final double EDGE_FEATHER = 4.0; // Extra radius beyond effect radius for smooth fade
	/**
	 * Lower bound on the far-distance target, used when 32% of the current far distance would be
	 * smaller.
	 */
	private static final float MIN_FOG_END = 14.0f;
	private static final float MIN_FOG_START = 2.5f;

	private WeatherFogRenderer() {
	}

	@SubscribeEvent
	public static void onRenderFog(ViewportEvent.RenderFog event) {
		// Only terrain fog is changed; other fog modes are left alone.
		if (event.getMode() != FogRenderer.FogMode.FOG_TERRAIN) {
			return;
		}
		// Only apply to normal terrain fog, not special fog types
		if (event.getType() != FogType.NONE) {
			return;
		}

		FogSample fog = sampleFog(event.getCamera());
		if (fog.strength <= 0.001f) {
			return;
		}

		float currentFar = event.getFarPlaneDistance();
		// Moves the far distance from its current value toward the larger of 14 and 32% of it. For
		// example, far 192 with strength 0.7 gives a target of 61.44 and a result of about 100.6.
		float desiredFar = Mth.lerp(
			fog.strength,
			currentFar,
			Math.max(MIN_FOG_END, currentFar * 0.32f)
		);
		// The near distance is 16% of the far one at zero strength and about 31% at the 0.7 cap;
		// for the example above it is about 31.6, and never below 2.5.
		float desiredNear = Math.max(
			MIN_FOG_START,
			desiredFar * (0.16f + 0.22f * fog.strength)
		);

		event.setFarPlaneDistance(desiredFar);
		event.setNearPlaneDistance(desiredNear);
		event.setFogShape(FogShape.CYLINDER);
		// In NeoForge, changes made on RenderFog take effect only when the event is canceled.
		event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
		if (Minecraft.getInstance().level == null) {
			return;
		}

		FogSample fog = sampleFog(event.getCamera());
		if (fog.strength <= 0.001f) {
			return;
		}

		// Each channel moves from the vanilla color toward the weighted average by strength, so by
		// at most 70% because strength is clamped.
		event.setRed(Mth.lerp(fog.strength, event.getRed(), fog.red));
		event.setGreen(Mth.lerp(fog.strength, event.getGreen(), fog.green));
		event.setBlue(Mth.lerp(fog.strength, event.getBlue(), fog.blue));
	}

	private static FogSample sampleFog(Camera camera) {
		Vec3 camPos = camera.getPosition();

		float totalWeight = 0.0f;
		float accumDensity = 0.0f;
		float accumR = 0.0f;
		float accumG = 0.0f;
		float accumB = 0.0f;

		for (WeatherEffectInstance inst : ClientWeatherManager.getVisibleEffectsSnapshot()) {
			BaseWeatherEffect effect = inst.getEffect();
			float density = effect.getFogDensity();
			// Effects with no fog skip both the weighting and the color, so they do not dilute the
			// average.
			if (density <= 0.0f) {
				continue;
			}

			// Calculate 2D distance from camera to effect center (ignore Y for fog blending)
			double dx = camPos.x - effect.getCenter().x;
			double dz = camPos.z - effect.getCenter().z;
			double dist = Math.sqrt(dx * dx + dz * dz);
			
			// Fog weight falls off linearly from the center to zero at radius + feather
			double limit = effect.getRadius() + EDGE_FEATHER;
			if (dist >= limit) {
				continue;
			}

			// Linear falloff over radius plus 4: a radius of 10 with the camera 7 blocks away
			// gives a limit of 14 and a weight of 0.5. With snow density 0.42, that effect
			// contributes 0.21.
			float radialWeight = (float) (1.0 - (dist / limit));
			float weight = density * radialWeight;
			if (weight <= 0.0f) {
				continue;
			}

			totalWeight += weight;
			accumDensity += density * radialWeight;
			accumR += effect.getFogR() * weight;
			accumG += effect.getFogG() * weight;
			accumB += effect.getFogB() * weight;
		}

		if (totalWeight <= 0.001f) {
			return FogSample.NONE;
		}

		// Strength is the sum of the weighted densities, so overlapping effects add up; it is
		// clamped to 0.70.
		float strength = Mth.clamp(accumDensity, 0.0f, 0.70f);
		// Dividing by the total weight gives a weighted average color, whatever the number of
		// overlapping effects.
		return new FogSample(
			strength,
			accumR / totalWeight,
			accumG / totalWeight,
			accumB / totalWeight
		);
	}

	private record FogSample(float strength, float red, float green, float blue) {
		/**
		 * Zero strength makes both handlers return early, so this color is never applied.
		 */
		private static final FogSample NONE = new FogSample(0.0f, 1.0f, 1.0f, 1.0f);
	}
}
