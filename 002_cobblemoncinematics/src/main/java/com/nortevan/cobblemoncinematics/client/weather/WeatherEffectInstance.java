/*
 * Wraps one battle's weather effect, chosen from its WeatherType, and fades the effect's intensity
 * multiplier in and out along a smoothstep curve. Each tick computes currentIntensity, pushes it
 * into the effect, then lets the effect tick, so spawning in that tick already uses the new value.
 * The ramp-up runs from construction. A caller starts the fade-out with beginWindDown, keeps
 * ticking until isWindDownComplete returns true, and then calls dispose.
 */
package com.nortevan.cobblemoncinematics.client.weather;

import com.nortevan.cobblemoncinematics.client.weather.effects.BaseWeatherEffect;
import com.nortevan.cobblemoncinematics.client.weather.effects.ExtremeSunWeatherEffect;
import com.nortevan.cobblemoncinematics.client.weather.effects.HailWeatherEffect;
import com.nortevan.cobblemoncinematics.client.weather.effects.HarshRainWeatherEffect;
import com.nortevan.cobblemoncinematics.client.weather.effects.NullWeatherEffect;
import com.nortevan.cobblemoncinematics.client.weather.effects.RainWeatherEffect;
import com.nortevan.cobblemoncinematics.client.weather.effects.SandstormWeatherEffect;
import com.nortevan.cobblemoncinematics.client.weather.effects.SnowWeatherEffect;
import com.nortevan.cobblemoncinematics.client.weather.effects.StrongWindsWeatherEffect;
import com.nortevan.cobblemoncinematics.client.weather.effects.SunWeatherEffect;
import com.nortevan.cobblemoncinematics.weather.WeatherType;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class WeatherEffectInstance {
    // ~4 seconds — smoothstep ramp used for both transitions
    private static final int TRANSITION_DURATION = 80;

    private final UUID battleId;
    private final WeatherType type;
    private final BaseWeatherEffect effect;

    // Asymmetric ramp: ramp-up and wind-down track independently
    private int rampUpTicks = 0;          // grows while active
    private boolean windingDown = false;
    private int windDownTicksRemaining = 0;
    /**
     * The value 1.0 is never read; beginWindDown overwrites it before any wind-down tick uses it.
     */
    private float windDownStartIntensity = 1.0f; // intensity captured when wind-down begins
    private float currentIntensity = 0.0f;

    public WeatherEffectInstance(UUID battleId, WeatherType type,
            Vec3 center, double radius,
            double directionX, double directionZ) {
        this.battleId = battleId;
        this.type = type;
        // The switch expression has no default, so each new WeatherType constant needs its own
        // case here or the code will not compile.
        this.effect = createEffect(type, center, radius, directionX, directionZ);
        // Start invisible — smooth ramp will bring it in
        this.effect.setIntensityMultiplier(0.0f);
    }

    private static BaseWeatherEffect createEffect(WeatherType type,
            Vec3 center, double radius,
            double directionX, double directionZ) {
        return switch (type) {
            case RAIN -> new RainWeatherEffect(center, radius, directionX, directionZ);
            case HARSH_RAIN -> new HarshRainWeatherEffect(center, radius, directionX, directionZ);
            case SNOW -> new SnowWeatherEffect(center, radius, directionX, directionZ);
            case HAIL -> new HailWeatherEffect(center, radius, directionX, directionZ);
            case SUN -> new SunWeatherEffect(center, radius, directionX, directionZ);
            case EXTREME_SUN -> new ExtremeSunWeatherEffect(center, radius, directionX, directionZ);
            case SANDSTORM -> new SandstormWeatherEffect(center, radius, directionX, directionZ);
            case STRONG_WINDS -> new StrongWindsWeatherEffect(center, radius, directionX, directionZ);
            case NONE -> new NullWeatherEffect(center, radius, directionX, directionZ);
        };
    }

    public void tick(ClientLevel level) {
        if (windingDown) {
            windDownTicksRemaining--;
            // Worked example: with a start intensity of 0.6 and 40 ticks remaining, progress is
            // 0.5 and smoothstep gives 0.5, so intensity is 0.3. The counter keeps decreasing
            // below zero on later ticks, but the clamp holds intensity at 0.
            float progress = Mth.clamp(
                    windDownTicksRemaining / (float) TRANSITION_DURATION, 0f, 1f);
            currentIntensity = windDownStartIntensity * smoothstep(progress);
        } else {
            // The cap keeps progress at exactly 1.0 once the ramp finishes. On the first tick
            // progress is 1/80 = 0.0125, which gives an intensity of about 0.00047.
            rampUpTicks = Math.min(TRANSITION_DURATION, rampUpTicks + 1);
            float progress = Mth.clamp(
                    rampUpTicks / (float) TRANSITION_DURATION, 0f, 1f);
            currentIntensity = smoothstep(progress);
        }
        // This is set before effect.tick, so particle counts in this tick scale with the intensity
        // computed above.
        effect.setIntensityMultiplier(currentIntensity);
        effect.tick(level);
    }

    public void dispose() {
        effect.dispose();
    }

    /**
     * Begin wind-down from the CURRENT intensity. Unaffected by how long ramp-up
     * took.
     */
    public void beginWindDown() {
        // The guard makes repeat calls do nothing, so the fade is not restarted and does not
        // recapture an intensity that has already dropped.
        if (!windingDown) {
            windingDown = true;
            windDownTicksRemaining = TRANSITION_DURATION;
            // Because the current value is captured here, a wind-down that starts mid-ramp (for
            // example at 0.3) fades from 0.3 and does not jump up to 1.0.
            windDownStartIntensity = currentIntensity;
        }
    }

    public boolean isWindDownComplete() {
        // Returns true only after beginWindDown has been called and at least 80 more ticks have
        // run.
        return windingDown && windDownTicksRemaining <= 0;
    }

    public UUID getBattleId() {
        return battleId;
    }

    public WeatherType getType() {
        return type;
    }

    public BaseWeatherEffect getEffect() {
        return effect;
    }

    public float getCurrentIntensity() {
        return currentIntensity;
    }

    /**
     * Computes 3t² − 2t³. It maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends, so
     * the fades start and stop without a jolt.
     */
    private static float smoothstep(float t) {
        return t * t * (3f - 2f * t);
    }
}
