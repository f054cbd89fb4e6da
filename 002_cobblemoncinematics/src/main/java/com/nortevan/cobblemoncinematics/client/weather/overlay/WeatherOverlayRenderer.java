/*
 * Draws full-screen tints after the GUI renders each frame. It scans visible weather effects for
 * the largest screen flash alpha and the largest sun heat strength. It then fills the screen with
 * a white flash and, on top of that, a pulsing orange tint, each only when its value exceeds 0.01.
 */
package com.nortevan.cobblemoncinematics.client.weather.overlay;

import com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager;
import com.nortevan.cobblemoncinematics.client.weather.WeatherEffectInstance;
import com.nortevan.cobblemoncinematics.client.weather.effects.BaseWeatherEffect;
import com.nortevan.cobblemoncinematics.client.weather.effects.SunWeatherEffect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Renders weather-specific 2D screen-space overlays.
 * - Any effect: white screen flash
 * - Sun: pulsing orange heat tint
 */
@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT)
public final class WeatherOverlayRenderer {
	private WeatherOverlayRenderer() {}

	@SubscribeEvent
	public static void onRenderGui(RenderGuiEvent.Post event) {
		GuiGraphics gg = event.getGuiGraphics();

		// The GUI-scaled size matches the coordinate space of GuiGraphics.fill, so each fill
		// covers the whole window.
		int w = Minecraft.getInstance().getWindow().getGuiScaledWidth();
		int h = Minecraft.getInstance().getWindow().getGuiScaledHeight();

		float flashAlpha = 0.0f;
		float heatStrength = 0.0f;

		for (WeatherEffectInstance instance : ClientWeatherManager.getVisibleEffectsSnapshot()) {
			BaseWeatherEffect effect = instance.getEffect();

			flashAlpha = Math.max(flashAlpha, effect.getScreenFlashAlpha());

			if (effect instanceof SunWeatherEffect sun) {
				heatStrength = Math.max(heatStrength, sun.getHeatDistortionStrength());
			}
		}

		// Screen flash overlay
		if (flashAlpha > 0.01f) {
			// Maps alpha 0..1 to 0..200 out of 255, so even a full flash stays slightly
			// see-through; 0.5 gives 100.
			int alpha = Math.min(200, (int) (flashAlpha * 200));
			// ARGB packing: alpha goes in the top byte and white fills the lower three.
			int color = (alpha << 24) | 0xFFFFFF; // White flash
			gg.fill(0, 0, w, h, color);
		}

		// Heat shimmer effect (pulsing orange tint over the whole screen)
		if (heatStrength > 0.01f) {
			// The pulse swings from 0 to 1 with a period of about 3.1 seconds (2π / 0.002 ms),
			// driven by wall-clock time rather than ticks.
			float pulse = (float) (Math.sin(System.currentTimeMillis() * 0.002) * 0.5 + 0.5);
			// Alpha peaks at strength × 30, so the default sun strength of 0.3 reaches at most 9
			// out of 255.
			int alpha = (int) (heatStrength * pulse * 30);
			int color = (alpha << 24) | 0xFF8800; // Orange heat
			gg.fill(0, 0, w, h, color);
		}
	}
}
