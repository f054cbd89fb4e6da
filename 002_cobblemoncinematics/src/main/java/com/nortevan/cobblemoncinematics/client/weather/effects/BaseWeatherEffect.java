/*
 * Abstract base for the weather effects. It holds the area center, radius, wind direction, a tick
 * counter, the intensity multiplier and a per-instance Random. Subclasses implement tick to spawn
 * their particles. The hooks for flash, camera shake, heat distortion, fog and rain or snow
 * rendering return neutral values here until a subclass overrides them. Rain and snow density
 * default to the current intensity multiplier.
 */
package com.nortevan.cobblemoncinematics.client.weather.effects;

import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public abstract class BaseWeatherEffect {
    protected final Random random = new Random();
    protected Vec3 center;
    protected double radius;
    protected double directionX;
    protected double directionZ;
    /**
     * Only subclasses advance this counter, inside their tick; the base class never changes it.
     */
    protected int ticksAlive = 0;
    /**
     * Starts at 1.0, but WeatherEffectInstance sets it to 0 at construction and then updates it on
     * every tick.
     */
    protected float intensityMultiplier = 1.0f;

    public BaseWeatherEffect(Vec3 center, double radius, double directionX, double directionZ) {
        this.center = center;
        this.radius = radius;
        this.directionX = directionX;
        this.directionZ = directionZ;
    }

    public abstract void tick(ClientLevel level);

    public void dispose() {
    }

    public void setIntensityMultiplier(float multiplier) {
        this.intensityMultiplier = multiplier;
    }

    public float getIntensityMultiplier() {
        return intensityMultiplier;
    }

    public float getScreenFlashAlpha() {
        return 0.0f;
    }

    public float getCameraShakeIntensity() {
        return 0.0f;
    }

    public boolean hasHeatDistortion() {
        return false;
    }

    // ---- Fog -----------------------------------------------------------------
    public float getFogDensity() {
        return 0f;
    }

    public float getFogR() {
        return 1.0f;
    }

    public float getFogG() {
        return 1.0f;
    }

    public float getFogB() {
        return 1.0f;
    }

    // ---- Environment rendering flags -----------------------------------------
    public boolean needsRainRendering() {
        return false;
    }

    public boolean needsSnowRendering() {
        return false;
    }

    public float getRainDensity() {
        return intensityMultiplier;
    }

    public float getSnowDensity() {
        return intensityMultiplier;
    }

    // ---- Accessors -----------------------------------------------------------
    public Vec3 getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public double getDirectionX() {
        return directionX;
    }

    public double getDirectionZ() {
        return directionZ;
    }

    /**
     * Taking the square root of a uniform sample spreads points evenly by area. Without it, half
     * the points would fall within radius/2; with it, half fall within about 0.707 × radius. The
     * returned y is always center.y.
     */
    protected Vec3 randomPointInRadius() {
        double angle = random.nextDouble() * Math.PI * 2;
        double dist   = Math.sqrt(random.nextDouble()) * radius;
        double x      = center.x + Math.cos(angle) * dist;
        double z      = center.z + Math.sin(angle) * dist;
        return new Vec3(x, center.y, z);
    }
}
