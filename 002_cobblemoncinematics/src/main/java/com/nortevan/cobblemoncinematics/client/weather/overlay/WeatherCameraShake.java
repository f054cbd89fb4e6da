package com.nortevan.cobblemoncinematics.client.weather.overlay;

import com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager;
import com.nortevan.cobblemoncinematics.client.weather.WeatherEffectInstance;
import com.nortevan.cobblemoncinematics.client.weather.effects.BaseWeatherEffect;

import java.util.Random;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Provides subtle camera shake during weather events like strong winds.
 */
@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT)
public final class WeatherCameraShake {
	private static final Random shakeRandom = new Random();
	
	private WeatherCameraShake() {}

	@SubscribeEvent
	public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
		// Find max shake intensity from active weather effects
		float shakeIntensity = 0.0f;
		
		for (WeatherEffectInstance instance : ClientWeatherManager.getVisibleEffectsSnapshot()) {
			BaseWeatherEffect effect = instance.getEffect();
			float intensity = effect.getCameraShakeIntensity();
			shakeIntensity = Math.max(shakeIntensity, intensity);
		}
		
		if (shakeIntensity > 0.01f) {
			// Add subtle camera jitter to yaw and pitch
			// Use time-based seed for consistent jitter that varies over time
			long seed = System.nanoTime() / 50_000_000L; // Change every 50ms
			shakeRandom.setSeed(seed);
			
			float yawOffset = (shakeRandom.nextFloat() - 0.5f) * shakeIntensity * 2.0f;
			float pitchOffset = (shakeRandom.nextFloat() - 0.5f) * shakeIntensity * 1.2f;
			
			// Apply the shake offset
			event.setYaw(event.getYaw() + yawOffset);
			event.setPitch(event.getPitch() + pitchOffset);
		}
	}
}
