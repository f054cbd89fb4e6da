/*
 * Draws a closing end card: a title and subtitle, a soft black full-width bar, and a separate
 * battle line that slides across the screen. The caller passes the current Phase, the ticks spent
 * in it and partialTick. render turns those into per-phase text scales, bar size and fade, and the
 * battle line's x position, starting from the caller's stable alpha values. Text is drawn first,
 * then the bar, then the battle line, so where they overlap the bar covers the title and subtitle
 * but not the battle line. Nothing is kept between calls; every frame is computed from the
 * arguments alone.
 */
package com.nortevan.cobblemoncinematics.client.screen.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.nortevan.cobblemoncinematics.client.screen.GymLoadingScreenConfig;
import com.nortevan.cobblemoncinematics.client.screen.util.Easings;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.opengl.GL11;

public final class EndCardRenderer {

    private EndCardRenderer() {}

    /**
     * Each constant selects one branch of render's switch, which decides which layers are shown
     * and how they move.
     */
    public enum Phase { END_TITLE_POP, END_BAR_GROW, END_BATTLE_IN, END_HOLD, END_OUTRO, END_BAR_OUTRO }

    /**
     * Alpha bytes below this are turned to zero by safeFontAlpha, so the text is skipped rather
     * than drawn with that alpha.
     */
    private static final int MIN_FONT_ALPHA = 4;

    public static void render(
            GuiGraphics gg,
            Font font,
            int width, int height,
            float partialTick,
            Phase phase,
            int phaseTicks,
            Component arenaTitleText,
            Component arenaSubtitleText,
            float endTitleAlphaStable,
            float endSubAlphaStable,
            float endBattleAlphaStable
    ) {
        // Turns off any scissor clip and resets the shader tint left by earlier drawing, so the
        // card is neither clipped nor tinted.
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        RenderSystem.setShaderColor(1, 1, 1, 1);

        float cx = width * 0.5f;

        // Anchors
        float titleY = height * GymLoadingScreenConfig.END_TITLE_Y_FRAC;
        float subY   = height * GymLoadingScreenConfig.END_SUBTITLE_Y_FRAC;
        float barCy  = height * GymLoadingScreenConfig.END_BAR_CENTER_Y_FRAC;

        float battleY = height * GymLoadingScreenConfig.END_BATTLE_Y_FRAC;
        // Parks the battle line off-screen to the right; it is drawn only in phases that also set
        // battleVisible and a real x.
        float battleX = width + 200f;

        // Scales the font so one line is the configured fraction of screen height; for example, a
        // 0.1 fraction at height 480 with a 9-pixel line height gives 48 / 9 ≈ 5.33.
        float titleBaseScale = (height * GymLoadingScreenConfig.END_TITLE_SCALE_FRAC) / font.lineHeight;
        float subBaseScale   = (height * GymLoadingScreenConfig.END_SUBTITLE_SCALE_FRAC) / font.lineHeight;

        // The caller's alphas are the starting point; of the phases, only the two outro phases
        // lower the title alpha, and none of them changes the subtitle or battle alpha.
        float titleAlpha = endTitleAlphaStable;
        float subAlpha   = endSubAlphaStable;
        float battleAlpha = endBattleAlphaStable;

        float titleScaleMul = 1.0f;
        float subScaleMul   = 1.0f;

        boolean barVisible = false;
        float barAlphaMul  = 1.0f;
        float barWidthFrac = GymLoadingScreenConfig.END_BAR_START_WIDTH_FRAC;
        float barHeightPx  = GymLoadingScreenConfig.END_BAR_START_HEIGHT_PX;

        boolean battleVisible = false;

        switch (phase) {
            case END_TITLE_POP -> {
                // Progress runs from 0 to 1 over the phase's ticks, with partialTick smoothing
                // between ticks; clamping holds the final pose once the phase runs long.
                float t = Mth.clamp((phaseTicks + partialTick) / GymLoadingScreenConfig.END_TITLE_POP_TICKS, 0f, 1f);
                float pop = Easings.easeOutBack(t);
                // Both text lines grow from 8% of their base size to full size along the eased
                // curve.
                titleScaleMul = Mth.lerp(pop, 0.08f, 1.0f);
                subScaleMul = Mth.lerp(pop, 0.08f, 1.0f);
            }

            case END_BAR_GROW -> {
                barVisible = true;
                float t = Mth.clamp((phaseTicks + partialTick) / GymLoadingScreenConfig.END_BAR_GROW_TICKS, 0f, 1f);
                float e = Easings.smooth01(t);

                barWidthFrac = Mth.lerp(e, GymLoadingScreenConfig.END_BAR_START_WIDTH_FRAC, GymLoadingScreenConfig.END_BAR_END_WIDTH_FRAC);
                // The bar height moves from a fixed pixel size to a fraction of screen height, so
                // the final thickness follows the window size.
                barHeightPx  = Mth.lerp(e, GymLoadingScreenConfig.END_BAR_START_HEIGHT_PX, height * GymLoadingScreenConfig.END_BAR_END_HEIGHT_FRAC);
            }

            case END_BATTLE_IN -> {
                barVisible = true;
                barWidthFrac = GymLoadingScreenConfig.END_BAR_END_WIDTH_FRAC;
                barHeightPx  = height * GymLoadingScreenConfig.END_BAR_END_HEIGHT_FRAC;

                battleVisible = true;
                float t = Mth.clamp((phaseTicks + partialTick) / GymLoadingScreenConfig.END_BATTLE_IN_TICKS, 0f, 1f);
                float e = Easings.smooth01(t);

                // The battle line slides in from a quarter-width beyond the right edge to the
                // centre; at width 800 it moves from x 1000 to x 400.
                battleX = Mth.lerp(e, width + width * 0.25f, cx);
            }

            case END_HOLD -> {
                barVisible = true;
                barWidthFrac = GymLoadingScreenConfig.END_BAR_END_WIDTH_FRAC;
                barHeightPx  = height * GymLoadingScreenConfig.END_BAR_END_HEIGHT_FRAC;

                battleVisible = true;
                battleX = cx;
            }

            case END_OUTRO -> {
                barVisible = true;
                barWidthFrac = GymLoadingScreenConfig.END_BAR_END_WIDTH_FRAC;
                barHeightPx  = height * GymLoadingScreenConfig.END_BAR_END_HEIGHT_FRAC;

                battleVisible = true;

                float t = Mth.clamp((phaseTicks + partialTick) / GymLoadingScreenConfig.END_OUTRO_TICKS, 0f, 1f);
                float e = Easings.smooth01(t);

                // Taking the minimum lets the title only fade from the caller's alpha, never rise
                // above it.
                titleAlpha = Math.min(titleAlpha, 1.0f - e);

                // The battle line leaves from the centre to a quarter-width past the left edge,
                // which is x -200 at width 800.
                battleX = Mth.lerp(e, cx, -(width * 0.25f));

                titleScaleMul = Mth.lerp(e, 1.0f, GymLoadingScreenConfig.END_TITLE_OUT_SCALE_BOOST);
                subScaleMul   = Mth.lerp(e, 1.0f, GymLoadingScreenConfig.END_TITLE_OUT_SCALE_BOOST);
            }

            case END_BAR_OUTRO -> {
                barVisible = true;

                battleVisible = false;
                titleAlpha = 0.0f;

                float t = Mth.clamp((phaseTicks + partialTick) / GymLoadingScreenConfig.END_BAR_OUTRO_TICKS, 0f, 1f);
                float e = Easings.smooth01(t);

                // In this phase the bar fades, narrows to the shrink fraction and flattens to 3
                // pixels, all on the same eased curve.
                barAlphaMul = 1.0f - e;

                barWidthFrac = Mth.lerp(e, GymLoadingScreenConfig.END_BAR_END_WIDTH_FRAC, GymLoadingScreenConfig.END_BAR_OUT_SHRINK_TO_FRAC);
                barHeightPx  = Mth.lerp(e, height * GymLoadingScreenConfig.END_BAR_END_HEIGHT_FRAC, 3.0f);
            }
        }

        // ---- Text (always single pass; no shadow) ----
        int titleA = safeFontAlpha(titleAlpha);
        if (titleA > 0) {
            // Packs the alpha byte into the top eight bits of an ARGB colour over a fixed RGB
            // value.
            int titleColor = (titleA << 24) | 0x40F0FF;
            drawTextCenteredScaledSinglePass(gg, font, arenaTitleText, cx, titleY, titleBaseScale * titleScaleMul, titleColor);
        }

        int subA = safeFontAlpha(subAlpha);
        if (subA > 0) {
            int subColor = (subA << 24) | 0x40F0FF;
            drawTextCenteredScaledSinglePass(gg, font, arenaSubtitleText, cx, subY, subBaseScale * subScaleMul, subColor);
        }

        // ---- Bar ----
        if (barVisible || phase == Phase.END_BAR_GROW || phase == Phase.END_BATTLE_IN || phase == Phase.END_HOLD
                || phase == Phase.END_OUTRO || phase == Phase.END_BAR_OUTRO) {

            float alphaMul = Mth.clamp(barAlphaMul, 0f, 1f);

            // The bar's centre is truncated to a whole pixel, and its half-height never drops
            // below 1 pixel, so a visible bar is always at least 2 pixels tall.
            drawFuzzyFullWidthBar(gg, width, (int) barCy, (int) Math.max(1f, (barHeightPx * 0.5f)), alphaMul, 0x000000);
        }

        // ---- Battle text (always single pass; no shadow) ----
        int battleA = safeFontAlpha(battleAlpha);
        // The battle line appears only in END_BATTLE_IN, END_HOLD and END_OUTRO, the phases that
        // set battleVisible.
        if (battleVisible && battleA > 0) {
            // Battle text size is tied to the subtitle's base scale, not to the title's.
            float scale = subBaseScale * GymLoadingScreenConfig.END_BATTLE_SCALE_MUL;
            int battleColor = (battleA << 24) | 0xFFFFFF;
            drawTextCenteredScaledSinglePass(gg, font, GymLoadingScreenConfig.END_BATTLE_TEXT, battleX, battleY, scale, battleColor);
        }
    }

    /** One draw call, no manual shadow pass. */
    private static void drawTextCenteredScaledSinglePass(
            GuiGraphics gg,
            Font font,
            Component text,
            float centerX,
            float centerY,
            float scale,
            int color
    ) {
        gg.pose().pushPose();
        gg.pose().translate(centerX, centerY, 0);
        gg.pose().scale(scale, scale, 1f);

        RenderSystem.setShaderColor(1,1,1,1);

        // Offsets are in unscaled font units, so after the pose scale the text's centre lands on
        // centerX, centerY; the integer division rounds toward zero.
        int x = -font.width(text) / 2;
        int y = -font.lineHeight / 2;

        gg.drawString(font, text, x, y, color, false);

        gg.pose().popPose();
    }

    private static int safeFontAlpha(float a01) {
        // For example, 0.01 gives 2, which is turned to 0, while 0.02 gives 5, which is kept.
        int a = (int)(Mth.clamp(a01, 0f, 1f) * 255f);
        return (a < MIN_FONT_ALPHA) ? 0 : a;
    }

    /** Universal bar: fills full width, always gradient-ish fade so no hard edges. */
    private static void drawFuzzyFullWidthBar(
            GuiGraphics gg,
            int width,
            int yMid,
            int halfHeight,
            float alphaMul,
            int rgb24
    ) {
        int top = yMid - halfHeight;
        int bot = yMid + halfHeight;

        // Scales the configured base alpha by the fade factor and clamps it into a valid byte.
        int baseA = (int)(GymLoadingScreenConfig.END_BAR_BASE_ALPHA * alphaMul);
        baseA = Mth.clamp(baseA, 0, 255);

        // Stacks translucent copies of the bar, each shifted vertically; t advances 1/5 per pass,
        // so jitter moves from minus to plus the configured amount and alpha from 55% to 85% of
        // baseA by the sixth pass.
        for (int i = 0; i < GymLoadingScreenConfig.END_BAR_FUZZ_PASSES; i++) {
            float t = i / 5f;
            float jitter = Mth.lerp(t, -GymLoadingScreenConfig.END_BAR_FUZZ_JITTER_PX, GymLoadingScreenConfig.END_BAR_FUZZ_JITTER_PX);
            int a = (int)(baseA * Mth.lerp(t, 0.55f, 0.85f));
            a = Mth.clamp(a, 0, 255);
            int color = (a << 24) | rgb24;
            // The overlapping fills add up, so the bar is darkest where every pass covers it and
            // softer at the shifted edges.
            gg.fill(0, (int)(top + jitter), width, (int)(bot + jitter), color);
        }

        // Adds one-pixel rows above and below the bar whose alpha drops 10% of baseA per row; row
        // 0 gets 0.85 × baseA and row 5 gets 0.425 × baseA.
        for (int i = 0; i < GymLoadingScreenConfig.END_BAR_EDGE_FEATHER_PX; i++) {
            float k = 1f - (i / 10f);
            int a = (int)(baseA * k * 0.85f);
            a = Mth.clamp(a, 0, 255);
            int color = (a << 24) | rgb24;
            // Upper rows grow upward from just above top; lower rows grow downward starting at
            // bot.
            gg.fill(0, top - i - 1, width, top - i, color);
            gg.fill(0, bot + i, width, bot + i + 1, color);
        }
    }
}
