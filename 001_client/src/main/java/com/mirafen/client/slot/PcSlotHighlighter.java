/*
 * Draws a coloured glow of fading rings over a 25 px slot when a Pokemon is shiny, has an IV total
 * of 186, or both, using the colours currently set in CustomSettings. render checks the toggle and
 * null, picks the colour, then draws with a 950 z offset. The offset sits inside a push and pop
 * pair, so it affects only this glow. Six 1 px rings, one inside the next, fade toward the centre,
 * and a faint fill covers what is left inside.
 */
package com.mirafen.client.slot;

import com.mirafen.client.settings.CustomSettings;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_332;

public final class PcSlotHighlighter {

    private static final int SLOT_SIZE = 25;
    /**
     * Six stats that sum to 186 average 31 each; the check compares the total, not each stat.
     */
    private static final int MAX_TOTAL_IV = 186;

    private PcSlotHighlighter() {
    }

    public static void render(class_332 context, Pokemon pokemon, int posX, int posY) {
        // Settings are read on every call, so changes made on the screen show on the next frame.
        if (!CustomSettings.ENABLE_SLOT_GLOWS || pokemon == null) {
            return;
        }

        boolean shiny = pokemon.getShiny();
        boolean perfectIv = hasPerfectAverageIv(pokemon);
        int color = getGlowColor(shiny, perfectIv);

        // A result of 0 from getGlowColor means neither condition held.
        if (color == 0) {
            return;
        }

        // method_22903 and method_22909 bracket the 950 offset so that it applies only to
        // drawGlow.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 950.0F);
        drawGlow(context, posX, posY, color);
        context.method_51448().method_22909();
    }

    private static int getGlowColor(boolean shiny, boolean perfectIv) {
        // The combined case is checked first; otherwise a shiny Pokemon with perfect IVs would get
        // the plain shiny colour.
        if (shiny && perfectIv) {
            return CustomSettings.SHINY_PERFECT_IV_GLOW_COLOR;
        }
        if (shiny) {
            return CustomSettings.SHINY_GLOW_COLOR;
        }
        if (perfectIv) {
            return CustomSettings.PERFECT_IV_GLOW_COLOR;
        }
        return 0;
    }

    private static boolean hasPerfectAverageIv(Pokemon pokemon) {
        int total = pokemon.getIvs().get(Stats.HP)
                + pokemon.getIvs().get(Stats.ATTACK)
                + pokemon.getIvs().get(Stats.DEFENCE)
                + pokemon.getIvs().get(Stats.SPECIAL_ATTACK)
                + pokemon.getIvs().get(Stats.SPECIAL_DEFENCE)
                + pokemon.getIvs().get(Stats.SPEED);

        return total == MAX_TOTAL_IV;
    }

    private static void drawGlow(class_332 context, int x, int y, int color) {
        int x1 = x;
        int y1 = y;
        int x2 = x + SLOT_SIZE;
        int y2 = y + SLOT_SIZE;
        // The stored alpha (0xAA in the palette) is dropped, because each ring sets its own.
        int rgb = color & 0x00FFFFFF;

        // Alpha falls from 170 on the outer edge to 18 at inset 5; the 25 px slot keeps every ring
        // non-empty.
        drawInsetGlow(context, x1, y1, x2, y2, rgb, 0, 170);
        drawInsetGlow(context, x1, y1, x2, y2, rgb, 1, 125);
        drawInsetGlow(context, x1, y1, x2, y2, rgb, 2, 88);
        drawInsetGlow(context, x1, y1, x2, y2, rgb, 3, 58);
        drawInsetGlow(context, x1, y1, x2, y2, rgb, 4, 34);
        drawInsetGlow(context, x1, y1, x2, y2, rgb, 5, 18);

        // Faint fill inside the innermost ring.
        context.method_25294(x1 + 6, y1 + 6, x2 - 6, y2 - 6, withAlpha(rgb, 8));
    }

    private static void drawInsetGlow(class_332 context, int x1, int y1, int x2, int y2, int rgb, int inset, int alpha) {
        int color = withAlpha(rgb, alpha);
        int left = x1 + inset;
        int top = y1 + inset;
        int right = x2 - inset;
        int bottom = y2 - inset;

        // Skips a ring whose insets cross or meet; at inset 5 the box is still 15 px wide.
        if (right <= left || bottom <= top) {
            return;
        }

        // The top and bottom lines span the full width, and the side bars stop 1 px short of them,
        // so no corner pixel is blended twice.
        context.method_25294(left, top, right, top + 1, color);
        context.method_25294(left, bottom - 1, right, bottom, color);
        context.method_25294(left, top + 1, left + 1, bottom - 1, color);
        context.method_25294(right - 1, top + 1, right, bottom - 1, color);
    }

    private static int withAlpha(int rgb, int alpha) {
        // Alpha is clamped to 0 to 255 before the shift, so 300 becomes 255 and cannot spill into
        // higher bits.
        alpha = Math.max(0, Math.min(255, alpha));
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }
}
