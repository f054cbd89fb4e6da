/*
 * Holds the glow settings as mutable static fields, written by the settings screen and read by the
 * slot highlighter, along with the GlowColor palette that the screen cycles through. The values
 * live only in these fields, and resetToDefaults restores all four.
 */
package com.mirafen.client.settings;

public final class CustomSettings {

    private CustomSettings() {
    }

    public enum GlowColor {
        /**
         * Every entry uses alpha 0xAA; the screen preview and the highlighter both replace that
         * alpha, so only the RGB part shows.
         */
        CYAN("Cyan", 0xAAC9F7FF),
        BLUE("Blue", 0xAA8EC8FF),
        GREEN("Green", 0xAA9DFFB5),
        GOLD("Gold", 0xAAFFF08A),
        ORANGE("Orange", 0xAAFFC078),
        PINK("Pink", 0xAAFFB3D9),
        LIGHT_PURPLE("Purple", 0xAAE6C8FF),
        WHITE("White", 0xAAFFFFFF);

        public final String label;
        public final int color;

        GlowColor(String label, int color) {
            this.label = label;
            this.color = color;
        }

        public GlowColor next() {
            GlowColor[] values = values();
            // Wraps at the end: WHITE has ordinal 7, and (7 + 1) % 8 is 0, which gives CYAN.
            return values[(ordinal() + 1) % values.length];
        }

        public static GlowColor fromColor(int color, GlowColor fallback) {
            // A linear scan where the first exact match wins; the alpha bits must match as well.
            for (GlowColor glowColor : values()) {
                if (glowColor.color == color) {
                    return glowColor;
                }
            }
            return fallback;
        }
    }

    public static final boolean DEFAULT_ENABLE_SLOT_GLOWS = true;
    public static final GlowColor DEFAULT_PERFECT_IV_COLOR = GlowColor.CYAN;
    public static final GlowColor DEFAULT_SHINY_COLOR = GlowColor.GOLD;
    public static final GlowColor DEFAULT_SHINY_PERFECT_IV_COLOR = GlowColor.LIGHT_PURPLE;

    /**
     * The fields start at the defaults, so anything read before the first click sees those values.
     */
    public static boolean ENABLE_SLOT_GLOWS = DEFAULT_ENABLE_SLOT_GLOWS;
    public static int PERFECT_IV_GLOW_COLOR = DEFAULT_PERFECT_IV_COLOR.color;
    public static int SHINY_GLOW_COLOR = DEFAULT_SHINY_COLOR.color;
    public static int SHINY_PERFECT_IV_GLOW_COLOR = DEFAULT_SHINY_PERFECT_IV_COLOR.color;

    public static void resetToDefaults() {
        ENABLE_SLOT_GLOWS = DEFAULT_ENABLE_SLOT_GLOWS;
        PERFECT_IV_GLOW_COLOR = DEFAULT_PERFECT_IV_COLOR.color;
        SHINY_GLOW_COLOR = DEFAULT_SHINY_COLOR.color;
        SHINY_PERFECT_IV_GLOW_COLOR = DEFAULT_SHINY_PERFECT_IV_COLOR.color;
    }
}
