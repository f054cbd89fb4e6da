package com.nortevan.cobblemoncinematics.client.screen.util;

/** Easing curves over t in [0, 1]. */
public final class Easings {
    private Easings() {}

    /** Smoothstep, with t clamped to [0, 1]. */
    public static float smooth01(float t) {
        float c = Math.max(0.0f, Math.min(1.0f, t));
        return c * c * (3.0f - 2.0f * c);
    }

    /** Overshoots 1 a little before settling. */
    public static float easeOutBack(float t) {
        final float c1 = 1.70158f;
        final float c3 = c1 + 1.0f;
        float u = t - 1.0f;
        return 1.0f + c3 * u * u * u + c1 * u * u;
    }

    public static float easeInCubic(float t) {
        return t * t * t;
    }

    public static float easeOutCubic(float t) {
        float u = 1.0f - t;
        return 1.0f - u * u * u;
    }
}
