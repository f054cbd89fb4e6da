/*
 * Draws the versus screen: a black backdrop, two parallel diagonal slashes revealed from opposite
 * screen edges, the two names and a centred versus label. The caller supplies the name positions,
 * the label alpha, the current PhaseSlice and the ticks spent in it. render turns the slice into a
 * slash progress from 0 to 1, which drawSlashes uses to size two scissor windows. Inside them,
 * drawSlashLocalOffsetStriped draws each rotated bar with three stripes on one side. Nothing is
 * kept between calls.
 */
package com.nortevan.cobblemoncinematics.client.screen.render;

import com.mojang.math.Axis;
import com.nortevan.cobblemoncinematics.client.screen.GymLoadingScreenConfig;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class Part2VersusRenderer {

    /**
     * Blue (B) and red (R) stripe shades run from darkest to lightest; B3 and R3 also colour the
     * left and right names.
     */
    private static final int STRIPE_COLOR_B1 = 0xFF2C76B2;
    private static final int STRIPE_COLOR_B2 = 0xFF3287CC;
    private static final int STRIPE_COLOR_B3 = 0xFF3898E5;
    private static final int STRIPE_COLOR_R1 = 0xFFB23737;
    private static final int STRIPE_COLOR_R2 = 0xFFCC3F3F;
    private static final int STRIPE_COLOR_R3 = 0xFFE54747;

    private Part2VersusRenderer() {}

    public enum PhaseSlice {
        NAMES_AND_WAIT,
        SLASH_EXTEND,
        SLASH_HOLD,
        SLASH_RETRACT
    }

    public static void render(
            GuiGraphics gg,
            Font font,
            int width, int height,
            float partialTick,
            float cx, float cy,
            Component leftText,
            Component rightText,
            Component vsText,
            float leftX, float rightX,
            float vsAlpha,
            int phaseTicks,
            PhaseSlice slice
    ) {
        gg.fill(0, 0, width, height, 0xFF000000);

        float slashT = switch (slice) {
            case NAMES_AND_WAIT -> 0f;
            // Extension always takes a fixed 14 ticks, while retraction uses the configured tick
            // count.
            case SLASH_EXTEND -> Mth.clamp((phaseTicks + partialTick) / 14f, 0f, 1f);
            case SLASH_HOLD -> 1f;
            // Counts progress down from 1 to 0, so the reveal shrinks back the way it grew.
            case SLASH_RETRACT -> 1f - Mth.clamp((phaseTicks + partialTick) / GymLoadingScreenConfig.SLASH_RETRACT_TICKS, 0f, 1f);
        };

        drawSlashes(gg, cx, cy, width, height, slashT);

        float baseScale = (height * GymLoadingScreenConfig.NAME_SCALE_FACTOR) / font.lineHeight;
        // The left name sits a quarter of the way down the screen and the right name three
        // quarters down, each horizontally centred on its caller-given x.
        drawTextTopAnchored(gg, font, leftText, leftX, height * 0.25f, baseScale, STRIPE_COLOR_B3);
        drawTextTopAnchored(gg, font, rightText, rightX, height * 0.75f, baseScale, STRIPE_COLOR_R3);

        // The label shows only while the slashes extend or hold, and is skipped when its alpha is
        // nearly zero.
        if ((slice == PhaseSlice.SLASH_EXTEND || slice == PhaseSlice.SLASH_HOLD) && vsAlpha > 0.01f) {
            int a = (int)(vsAlpha * 255f);
            int color = (a << 24) | 0xFFFFFF;
            drawTextCentered(gg, font, vsText, cx, cy, baseScale * 0.5f, color);
        }
    }

    private static void drawSlashes(GuiGraphics gg, float cx, float cy, int width, int height, float p) {
        // At zero progress nothing is drawn, so NAMES_AND_WAIT shows only the names on black.
        if (p <= 0f) return;

        int revealPx = (int)(height * p);

        float angleRad = (float) Math.toRadians(GymLoadingScreenConfig.SLASH_ANGLE_DEG);
        float halfSep = 39f;
        // Making the bar 1.3 times the screen diagonal lets the rotated slash reach past the
        // screen edges at any angle.
        float length = (float) Math.hypot(width, height) * 1.30f;

        // The blue slash is revealed from the bottom up and the red one from the top down; at
        // height 400 and p 0.5, blue shows in y 200–400 and red in y 0–200.
        gg.enableScissor(0, height - revealPx, width, height);
        // Opposite ±39 offsets along the rotated x axis place the two slashes side by side about
        // the centre.
        drawSlashLocalOffsetStriped(gg, cx, cy, angleRad, -halfSep, length, 0xFF3FA9FF, StripeEdge.TOP);
        gg.disableScissor();

        gg.enableScissor(0, 0, width, revealPx);
        drawSlashLocalOffsetStriped(gg, cx, cy, angleRad, halfSep, length, 0xFFFF4F4F, StripeEdge.BOTTOM);
        gg.disableScissor();
    }

    /**
     * Chooses which long side of a slash receives the stripe bands.
     */
    private enum StripeEdge { TOP, BOTTOM }

    private static void drawSlashLocalOffsetStriped(
            GuiGraphics gg,
            float cx, float cy,
            float angleRad,
            float localXOffset,
            float length,
            int baseColor,
            StripeEdge stripeEdge
    ) {
        // Translate, then rotate, then offset: the offset runs along the rotated axis, so both
        // slashes stay parallel through the same centre.
        gg.pose().pushPose();
        gg.pose().translate(cx, cy, 0f);
        gg.pose().mulPose(Axis.ZP.rotation(angleRad));
        gg.pose().translate(localXOffset, 0f, 0f);

        float thick = GymLoadingScreenConfig.SLASH_THICKNESS;
        float half = thick * 0.5f;

        // The base bar is the full thickness wide and the full length tall, centred on the local
        // origin before the rotation is applied.
        gg.fill((int)-half, (int)(-length * 0.5f), (int)half, (int)(length * 0.5f), baseColor);

        // The stripes take 25%, 25% and 15% of the thickness; at thickness 40 the TOP bands cover
        // x -20..-10, -10..0 and 0..6, and the BOTTOM bands mirror them from +20 inward.
        float s1 = thick * 0.25f;
        float s2 = thick * 0.25f;
        float s3 = s2 * 0.6f;

        if (stripeEdge == StripeEdge.TOP) {
            float xA = -half;
            float xB = xA + s1;
            float xC = xB + s2;
            float xD = xC + s3;

            gg.fill((int)xA, (int)(-length * 0.5f), (int)xB, (int)(length * 0.5f), STRIPE_COLOR_B1);
            gg.fill((int)xB, (int)(-length * 0.5f), (int)xC, (int)(length * 0.5f), STRIPE_COLOR_B2);
            gg.fill((int)xC, (int)(-length * 0.5f), (int)xD, (int)(length * 0.5f), STRIPE_COLOR_B3);
        } else {
            float xA = half;
            float xB = xA - s1;
            float xC = xB - s2;
            float xD = xC - s3;

            gg.fill((int)xB, (int)(-length * 0.5f), (int)xA, (int)(length * 0.5f), STRIPE_COLOR_R1);
            gg.fill((int)xC, (int)(-length * 0.5f), (int)xB, (int)(length * 0.5f), STRIPE_COLOR_R2);
            gg.fill((int)xD, (int)(-length * 0.5f), (int)xC, (int)(length * 0.5f), STRIPE_COLOR_R3);
        }

        gg.pose().popPose();
    }

    // ----------------- Text helpers -----------------
    private static void drawTextTopAnchored(GuiGraphics gg, Font font, Component text, float x, float y, float scale, int color) {
        gg.pose().pushPose();
        gg.pose().translate(x, y, 0f);
        gg.pose().scale(scale, scale, 1f);

        // drawCenteredString centres the text horizontally on x, while y marks its top edge.
        gg.drawCenteredString(font, text, 0, 0, color);

        // A second copy offset by 0.35 scaled units makes the glyphs look heavier.
        gg.pose().translate(0.35f, 0.35f, 0f);
        gg.drawCenteredString(font, text, 0, 0, color);

        gg.pose().popPose();
    }

    private static void drawTextCentered(GuiGraphics gg, Font font, Component text, float centerX, float centerY, float scale, int color) {
        gg.pose().pushPose();
        gg.pose().translate(centerX, centerY, 0f);
        gg.pose().scale(scale, scale, 1f);

        // Shifting up by half a line centres the text vertically on centerY.
        int y = -font.lineHeight / 2;
        gg.drawCenteredString(font, text, 0, y, color);

        gg.pose().translate(0.35f, 0.35f, 0f);
        gg.drawCenteredString(font, text, 0, y, color);

        gg.pose().popPose();
    }
}
