/*
 * Turns the client's visible weather effects into render changes: a white flash and an orange heat
 * tint over the screen, camera shake, closer terrain fog, a heat distortion post shader, and
 * muting of one sound where snow is active. Each entry point reads a fresh snapshot from
 * ClientWeatherManager and keeps no weather state of its own. The post shader is swapped only when
 * tickPostEffects is called, and only shaders it loaded itself are ever removed.
 */
package com.nortevan.cobblemoncinematics.fabric;

import com.mojang.blaze3d.systems.RenderSystem;
import com.nortevan.cobblemoncinematics.camera.CameraClientEvents;
import com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager;
import com.nortevan.cobblemoncinematics.client.weather.SnowAccumulationManager;
import com.nortevan.cobblemoncinematics.client.weather.WeatherEffectInstance;
import com.nortevan.cobblemoncinematics.client.weather.effects.BaseWeatherEffect;
import com.nortevan.cobblemoncinematics.client.weather.effects.SunWeatherEffect;
import com.nortevan.cobblemoncinematics.fabric.mixin.GameRendererInvoker;

import java.util.Random;

import net.minecraft.class_1113;
import net.minecraft.class_243;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_6854;
import net.minecraft.class_758;

public final class FabricWeatherClient {
    /**
     * Fog fades out over this many extra blocks past an effect's radius.
     */
    private static final double EDGE_FEATHER = 4.0;
    /**
     * Floors for the fog end and start distances, so heavy fog never pulls fog right up to the
     * camera.
     */
    private static final float MIN_FOG_END = 14.0f;
    private static final float MIN_FOG_START = 2.5f;
    /**
     * Reseeded on every shake calculation, so its earlier state never carries over.
     */
    private static final Random SHAKE_RANDOM = new Random();
    /**
     * Compared as strings to the loaded shader's name to tell whether the current post effect was
     * loaded here.
     */
    private static final class_2960 HEAT_DISTORTION_SOFT = class_2960.method_60655(
            "cobblemoncinematiccombat",
            "shaders/post/heat_distortion.json");
    private static final class_2960 HEAT_DISTORTION_STRONG = class_2960.method_60655(
            "cobblemoncinematiccombat",
            "shaders/post/heat_distortion_strong.json");

    private FabricWeatherClient() {
    }

    /**
     * Uses the strongest flash and the strongest heat among the visible effects rather than
     * summing them.
     */
    public static void renderScreenOverlay(class_332 guiGraphics) {
        class_310 minecraft = class_310.method_1551();
        int width = minecraft.method_22683().method_4486();
        int height = minecraft.method_22683().method_4502();
        float flashAlpha = 0.0f;
        float heatStrength = 0.0f;

        for (WeatherEffectInstance instance : ClientWeatherManager.getVisibleEffectsSnapshot()) {
            BaseWeatherEffect effect = instance.getEffect();
            flashAlpha = Math.max(flashAlpha, effect.getScreenFlashAlpha());
            if (effect instanceof SunWeatherEffect sun) {
                heatStrength = Math.max(heatStrength, sun.getHeatDistortionStrength());
            }
        }

        if (flashAlpha > 0.01f) {
            // Alpha is flash strength times 200, capped at 200; a strength of 0.5 gives alpha 100
            // over white.
            int alpha = Math.min(200, (int) (flashAlpha * 200));
            guiGraphics.method_25294(0, 0, width, height, (alpha << 24) | 0x00FFFFFF);
        }

        if (heatStrength > 0.01f) {
            // The pulse swings between 0 and 1 about every 3.1 seconds, so the orange tint
            // breathes with alpha up to 30 times the heat strength.
            float pulse = (float) (Math.sin(System.currentTimeMillis() * 0.002) * 0.5 + 0.5);
            int alpha = (int) (heatStrength * pulse * 30);
            guiGraphics.method_25294(0, 0, width, height, (alpha << 24) | 0x00FF8800);
        }
    }

    /**
     * With field_1687 null, any shader loaded here is removed instead of a new one being chosen.
     */
    public static void tickPostEffects() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null) {
            shutdownManagedEffect(minecraft);
            return;
        }

        applyEffect(minecraft, desiredHeatEffect());
    }

    /**
     * Starts from the angles CameraClientEvents computes and adds shake from the strongest effect.
     * The seed changes every 50 ms, so all frames in one window get the same offset and the jitter
     * moves 20 times a second. Yaw moves by up to half the intensity and pitch by up to 0.3 times
     * it; intensity 2 allows up to 1 degree of yaw.
     */
    public static CameraClientEvents.CameraAngles applyCameraEffects(float yaw, float pitch) {
        CameraClientEvents.CameraAngles angles = CameraClientEvents.computeCameraAngles(yaw, pitch);
        float adjustedYaw = angles.yaw();
        float adjustedPitch = angles.pitch();
        float shakeIntensity = 0.0f;

        for (WeatherEffectInstance instance : ClientWeatherManager.getVisibleEffectsSnapshot()) {
            shakeIntensity = Math.max(shakeIntensity, instance.getEffect().getCameraShakeIntensity());
        }

        if (shakeIntensity > 0.01f) {
            long seed = System.nanoTime() / 50_000_000L;
            SHAKE_RANDOM.setSeed(seed);
            adjustedYaw += (SHAKE_RANDOM.nextFloat() - 0.5f) * shakeIntensity * 2.0f;
            adjustedPitch += (SHAKE_RANDOM.nextFloat() - 0.5f) * shakeIntensity * 1.2f;
        }

        return new CameraClientEvents.CameraAngles(adjustedYaw, adjustedPitch);
    }

    /**
     * Acts only for the one fog mode and fog type checked here. The fog end is moved from the far
     * plane toward the larger of 14 and 32% of it by the fog strength; with a 192 far plane and
     * strength 0.5 the end is 126.72 and the start is 126.72 × 0.27 ≈ 34.2.
     */
    public static void applyTerrainFog(class_4184 camera, class_758.class_4596 mode,
                                       class_5636 fogType, float farPlaneDistance) {
        if (mode != class_758.class_4596.field_20946 || fogType != class_5636.field_27888) {
            return;
        }

        FogSample fog = sampleFog(camera);
        if (fog.strength() <= 0.001f) {
            return;
        }

        float desiredFar = class_3532.method_16439(
                fog.strength(),
                farPlaneDistance,
                Math.max(MIN_FOG_END, farPlaneDistance * 0.32f));
        float desiredNear = Math.max(MIN_FOG_START, desiredFar * (0.16f + 0.22f * fog.strength()));
        RenderSystem.setShaderFogStart(desiredNear);
        RenderSystem.setShaderFogEnd(desiredFar);
        RenderSystem.setShaderFogShape(class_6854.field_36351);
    }

    /**
     * Uses only horizontal distance from the camera to each effect's centre. Each effect with fog
     * adds a weight of density × (1 − distance / (radius + 4)); strength is the sum of those
     * weights clamped to 0..0.70, and colour is their weighted average. Density 0.5, radius 20 and
     * a camera 12 blocks away give weight 0.25, strength 0.25 and that effect's colour.
     */
    public static FogSample sampleFog(class_4184 camera) {
        double camX = camera.method_19326().field_1352;
        double camZ = camera.method_19326().field_1350;
        float totalWeight = 0.0f;
        float accumulatedDensity = 0.0f;
        float accumulatedRed = 0.0f;
        float accumulatedGreen = 0.0f;
        float accumulatedBlue = 0.0f;

        for (WeatherEffectInstance instance : ClientWeatherManager.getVisibleEffectsSnapshot()) {
            BaseWeatherEffect effect = instance.getEffect();
            float density = effect.getFogDensity();
            if (density <= 0f) {
                continue;
            }

            double dx = camX - effect.getCenter().field_1352;
            double dz = camZ - effect.getCenter().field_1350;
            double dist = Math.sqrt(dx * dx + dz * dz);
            double limit = effect.getRadius() + EDGE_FEATHER;
            if (dist >= limit) {
                continue;
            }

            float radialWeight = (float) (1.0 - dist / limit);
            float weight = density * radialWeight;
            if (weight <= 0f) {
                continue;
            }

            totalWeight += weight;
            accumulatedDensity += density * radialWeight;
            accumulatedRed += effect.getFogR() * weight;
            accumulatedGreen += effect.getFogG() * weight;
            accumulatedBlue += effect.getFogB() * weight;
        }

        // With no effect in range the result is NONE, which has zero strength and white colour.
        if (totalWeight <= 0.001f) {
            return FogSample.NONE;
        }

        return new FogSample(
                class_3532.method_15363(accumulatedDensity, 0f, 0.70f),
                accumulatedRed / totalWeight,
                accumulatedGreen / totalWeight,
                accumulatedBlue / totalWeight);
    }

    /**
     * True only for a non-null sound whose id matches the one sound event checked here and that
     * plays within 1.5 of a spot SnowAccumulationManager reports as having active snow.
     */
    public static boolean shouldSuppressSnowSound(class_1113 sound) {
        return sound != null
                && class_3417.field_14945.method_14833().equals(sound.method_4775())
                && SnowAccumulationManager.isActiveSnowAt(
                        new class_243(sound.method_4784(), sound.method_4779(), sound.method_4778()),
                        1.5);
    }

    /**
     * An immutable fog result; instances come only from sampleFog or the NONE constant.
     */
    public static final class FogSample {
        public static final FogSample NONE = new FogSample(0.0f, 1.0f, 1.0f, 1.0f);

        private final float strength;
        private final float red;
        private final float green;
        private final float blue;

        private FogSample(float strength, float red, float green, float blue) {
            this.strength = strength;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float strength() {
            return strength;
        }

        public float red() {
            return red;
        }

        public float green() {
            return green;
        }

        public float blue() {
            return blue;
        }
    }

    /**
     * Picks a shader from the strongest sun heat: 0.01 or less means none, 0.5 or more the strong
     * shader, anything between the soft one; a strength of 0.3 selects soft.
     */
    private static class_2960 desiredHeatEffect() {
        float maxStrength = 0.0f;
        for (WeatherEffectInstance instance : ClientWeatherManager.getVisibleEffectsSnapshot()) {
            BaseWeatherEffect effect = instance.getEffect();
            if (effect instanceof SunWeatherEffect sun) {
                maxStrength = Math.max(maxStrength, sun.getHeatDistortionStrength());
            }
        }

        if (maxStrength <= 0.01f) {
            return null;
        }
        return maxStrength >= 0.5f ? HEAT_DISTORTION_STRONG : HEAT_DISTORTION_SOFT;
    }

    /**
     * Does nothing without a game renderer. When no shader is wanted, only a shader loaded here is
     * shut down. A post effect loaded elsewhere is left alone even when heat is wanted.
     */
    private static void applyEffect(class_310 minecraft, class_2960 desired) {
        if (minecraft.field_1773 == null) {
            return;
        }

        class_279 current = minecraft.field_1773.method_3183();
        boolean currentManaged = isManagedEffect(current);

        if (desired == null) {
            if (currentManaged) {
                minecraft.field_1773.method_3207();
            }
            return;
        }

        if (current != null && !currentManaged) {
            // A post effect not loaded here is active; leave it in place.
            return;
        }

        // Skipping when the same shader is already active stops it being reloaded on every call.
        String desiredName = desired.toString();
        if (current != null && desiredName.equals(current.method_1260())) {
            return;
        }

        ((GameRendererInvoker) minecraft.field_1773).cobblemoncinematics$invokeLoadEffect(desired);
    }

    /**
     * Removes the current post effect only when it is one of the two heat shaders.
     */
    private static void shutdownManagedEffect(class_310 minecraft) {
        if (minecraft.field_1773 == null) {
            return;
        }
        class_279 current = minecraft.field_1773.method_3183();
        if (isManagedEffect(current)) {
            minecraft.field_1773.method_3207();
        }
    }

    /**
     * A null effect counts as not managed; otherwise its name must equal one of the two ids as a
     * string.
     */
    private static boolean isManagedEffect(class_279 current) {
        if (current == null) {
            return false;
        }
        String name = current.method_1260();
        return HEAT_DISTORTION_SOFT.toString().equals(name) || HEAT_DISTORTION_STRONG.toString().equals(name);
    }
}
