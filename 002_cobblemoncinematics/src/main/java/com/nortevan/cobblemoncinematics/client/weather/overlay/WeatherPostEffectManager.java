/*
 * Each client tick picks a heat-distortion post shader from the strongest visible sun effect and
 * loads or removes it on the game renderer. getDesiredHeatEffect returns no shader, the soft one
 * or the strong one. applyEffect then swaps shaders only when a different one is wanted, and never
 * replaces a post effect that isManagedEffect does not recognise by name. When no level is loaded,
 * any managed shader is shut down.
 */
package com.nortevan.cobblemoncinematics.client.weather.overlay;

import com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager;
import com.nortevan.cobblemoncinematics.client.weather.WeatherEffectInstance;
import com.nortevan.cobblemoncinematics.client.weather.effects.BaseWeatherEffect;
import com.nortevan.cobblemoncinematics.client.weather.effects.SunWeatherEffect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * GPU post-processing for strong weather states.
 * Uses custom full-screen heat distortion shaders.
 */
@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT)
public final class WeatherPostEffectManager {
	private static final ResourceLocation HEAT_DISTORTION_SOFT = ResourceLocation.fromNamespaceAndPath(
		"cobblemoncinematiccombat",
		"shaders/post/heat_distortion.json"
	);
	private static final ResourceLocation HEAT_DISTORTION_STRONG = ResourceLocation.fromNamespaceAndPath(
		"cobblemoncinematiccombat",
		"shaders/post/heat_distortion_strong.json"
	);

	private WeatherPostEffectManager() {
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) {
			// Without a level, the weather shader is removed so it is not left active.
			shutdownManagedEffect(mc);
			return;
		}

		ResourceLocation desired = getDesiredHeatEffect();
		applyEffect(mc, desired);
	}

	private static ResourceLocation getDesiredHeatEffect() {
		float maxStrength = 0.0f;
		for (WeatherEffectInstance inst : ClientWeatherManager.getVisibleEffectsSnapshot()) {
			BaseWeatherEffect effect = inst.getEffect();
			if (effect instanceof SunWeatherEffect sun) {
				maxStrength = Math.max(maxStrength, sun.getHeatDistortionStrength());
			}
		}

		if (maxStrength <= 0.01f) {
			return null;
		}

		// A strength of 0.50 or more picks the strong shader; with the default base of 0.3, that
		// needs intensityMultiplier of about 1.67 or more once the ramp is full.
		return maxStrength >= 0.50f ? HEAT_DISTORTION_STRONG : HEAT_DISTORTION_SOFT;
	}

	private static void applyEffect(Minecraft mc, ResourceLocation desired) {
		if (mc.gameRenderer == null) {
			return;
		}

		PostChain current = mc.gameRenderer.currentEffect();
		boolean currentManaged = isManagedEffect(current);

		if (desired == null) {
			if (currentManaged) {
				// Only a shader this class loaded is shut down; any other post effect stays.
				mc.gameRenderer.shutdownEffect();
			}
			return;
		}

		// Do not overwrite non-weather effects (for example Minecraft spectator effects).
		if (current != null && !currentManaged) {
			return;
		}

		String desiredName = desired.toString();
		// The wanted shader is already active, so reloading is skipped; without this check it
		// would reload every tick.
		if (current != null && desiredName.equals(current.getName())) {
			return;
		}

		// Replaces the current managed shader, for example soft with strong, or starts one when no
		// post effect is active.
		mc.gameRenderer.loadEffect(desired);
	}

	private static void shutdownManagedEffect(Minecraft mc) {
		if (mc.gameRenderer == null) {
			return;
		}

		PostChain current = mc.gameRenderer.currentEffect();
		if (isManagedEffect(current)) {
			mc.gameRenderer.shutdownEffect();
		}
	}

	private static boolean isManagedEffect(PostChain current) {
		if (current == null) {
			return false;
		}

		// A post chain counts as managed when its name equals the string form of either shader
		// location.
		String name = current.getName();
		return HEAT_DISTORTION_SOFT.toString().equals(name)
				|| HEAT_DISTORTION_STRONG.toString().equals(name);
	}
}
