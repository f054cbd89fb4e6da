/*
 * Draws a HUD banner after each GUI render while ClientGymCloseState says it should render,
 * showing a bold "Gym Closing" title over an m:ss countdown. The handler restarts a staged intro
 * whenever the state turns active again or its sequence id changes. First a red line slides in,
 * then the title banner unrolls downward, then the timer banner, and the timer text appears last.
 * Layout is built in unscaled local units sized from the font, scaled against a 1920x1080
 * reference, and shrunk further if it would not fit the screen. Banners are drawn row by row as
 * tapered shapes, and text is scissor-clipped to the revealed height.
 */
package com.nortevan.cobblemoncinematics.client;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT)
public final class GymCloseOverlay {
    private static final int BANNER_BG = 0xFF1A1A1A;
    private static final int TOP_LINE_RED = 0xFFE54747;
    private static final int TITLE_TEXT = 0xFFFFFFFF;
    private static final int TIMER_TEXT = 0xFFF2F2F2;
    private static final int SCREEN_MARGIN = 20;
    private static final int REFERENCE_W = 1920;
    private static final int REFERENCE_H = 1080;
    private static final float TITLE_SCALE = 3.4f;
    private static final float TIMER_SCALE = 1.7f;
    /**
     * Fraction of screen height used as the vertical center before the upward shift below.
     */
    private static final float ANCHOR_Y_FRAC = 0.22f;
    /**
     * The whole block is lifted by this many multiples of its own scaled height.
     */
    private static final float MOVE_UP_PANELS = 1.0f;
    private static final int SAFE_MARGIN_PX = 6;
    /**
     * The three phases run back to back, so the full intro takes 760 + 880 + 780 = 2420 ms.
     */
    private static final long LINE_IN_MS = 760L;
    private static final long TITLE_REVEAL_MS = 880L;
    private static final long TIMER_REVEAL_MS = 780L;

    private GymCloseOverlay() {
    }

    /**
     * Intro timing shared across frames; see the reset rule in the handler.
     */
    private static boolean wasActiveLastFrame = false;
    private static long introStartMs = -1L;
    private static long seenSequenceId = -1L;

    @SubscribeEvent
    public static void onRenderHud(RenderGuiEvent.Post event) {
        if (!ClientGymCloseState.shouldRender()) {
            // State is cleared only when the gym-close state is fully inactive, so a frame that
            // merely skips rendering keeps the intro clock and does not replay the animation.
            if (!ClientGymCloseState.isActive()) {
                wasActiveLastFrame = false;
                introStartMs = -1L;
                seenSequenceId = -1L;
            }
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }

        GuiGraphics gg = event.getGuiGraphics();
        Font font = mc.font;
        long now = Util.getMillis();
        long sequenceId = ClientGymCloseState.sequenceId();
        // Restarts the intro on the first active frame, after a reset, or when the server starts a
        // new sequence.
        if (!wasActiveLastFrame || introStartMs < 0L || seenSequenceId != sequenceId) {
            wasActiveLastFrame = true;
            introStartMs = now;
            seenSequenceId = sequenceId;
        }
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        int secondsLeft = ClientGymCloseState.secondsLeft();
        Component title = Component.literal("Gym Closing").withStyle(ChatFormatting.BOLD);
        Component countdown = Component.literal(formatTime(secondsLeft));

        int titleTextW = Math.round(font.width(title) * TITLE_SCALE);
        int timerTextW = Math.round(font.width(countdown) * TIMER_SCALE);
        // Banner heights pad the scaled line height; with a 9-pixel line the title is
        // round(9*3.4+14) = 45 units tall.
        int titleH = Math.round(font.lineHeight * TITLE_SCALE + 14f);
        int timerH = Math.round(font.lineHeight * TIMER_SCALE + 8f);
        int titleBodyW = Math.max(290, titleTextW + 68);
        int timerBodyW = Math.max(130, timerTextW + 40);
        // Tips are 60% of the height, e.g. 27 for a 45-unit title, and are added on both sides of
        // the body.
        int titleTip = Math.round(titleH * 0.60f);
        int timerTip = Math.round(timerH * 0.60f);
        int titleTotalW = titleBodyW + titleTip * 2;
        int timerTotalW = timerBodyW + timerTip * 2;
        int topLineW = Math.round(titleTotalW * 1.08f);
        int boundsW = Math.max(Math.max(titleTotalW, timerTotalW), topLineW);
        // Height is the 12-unit band for the red line, the title, a 2-unit gap, then the timer.
        int boundsH = 12 + titleH + 2 + timerH;

        float centerX = screenW / 2.0f;
        float centerY = screenH * ANCHOR_Y_FRAC;
        int availW = screenW - SCREEN_MARGIN;
        int availH = screenH - SCREEN_MARGIN;

        // Scale follows the smaller ratio to the reference size, e.g. a 960x540 scaled GUI gives
        // 0.5, and is clamped to 0.35–2.20.
        float scale = Math.min(screenW / (float) REFERENCE_W, screenH / (float) REFERENCE_H);
        scale = Mth.clamp(scale, 0.35f, 2.20f);

        // Shrinks further only if the scaled block would exceed the screen minus the margin; a
        // non-positive available size leaves that axis factor at 1.
        if ((boundsW * scale) > availW || (boundsH * scale) > availH) {
            float sx = availW <= 0 ? 1.0f : (availW / (float) boundsW);
            float sy = availH <= 0 ? 1.0f : (availH / (float) boundsH);
            scale = Math.min(scale, Math.min(sx, sy));
        }

        float baseX = centerX - ((boundsW * scale) / 2.0f);
        float baseY = centerY - ((boundsH * scale) / 2.0f) - (boundsH * scale * MOVE_UP_PANELS);
        // Keeps the block at least 6 pixels below the top edge after the upward shift.
        baseY = Math.max(SAFE_MARGIN_PX, baseY);

        // Later phase inputs go negative before their turn and clamp to 0; e.g. at 1200 ms the
        // line is done, titleT = ease(440/880) = 0.5, and timerT = 0.
        long elapsedMs = Math.max(0L, now - introStartMs);
        float lineT = easeInOutCubic(clamp01(elapsedMs / (float) LINE_IN_MS));
        float titleT = easeInOutCubic(clamp01((elapsedMs - LINE_IN_MS) / (float) TITLE_REVEAL_MS));
        float timerT = easeInOutCubic(clamp01((elapsedMs - LINE_IN_MS - TITLE_REVEAL_MS) / (float) TIMER_REVEAL_MS));

        boolean drawTitle = elapsedMs >= LINE_IN_MS;
        boolean drawTimer = elapsedMs >= (LINE_IN_MS + TITLE_REVEAL_MS);
        // Timer text waits until the timer banner has fully unrolled.
        boolean drawTimerText = elapsedMs >= (LINE_IN_MS + TITLE_REVEAL_MS + TIMER_REVEAL_MS);

        int titleRevealH = Math.max(0, Math.min(titleH, Math.round(titleH * titleT)));
        int timerRevealH = Math.max(0, Math.min(timerH, Math.round(timerH * timerT)));

        // Everything after this point is in local units relative to baseX/baseY.
        gg.pose().pushPose();
        gg.pose().translate(baseX, baseY, 0.0f);
        gg.pose().scale(scale, scale, 1.0f);

        // Top red line enters horizontally from off-screen left to final center.
        float lineY = 0.0f;
        float lineFinalX = (boundsW - topLineW) / 2.0f;
        float invScale = scale <= 0.0f ? 1.0f : (1.0f / scale);
        // baseX is divided by the scale to turn the screen offset into local units, so the line
        // starts entirely left of the screen edge with 24 units to spare.
        float lineStartX = -((baseX * invScale)) - topLineW - 24.0f;
        float lineX = lerp(lineStartX, lineFinalX, lineT);
        gg.fill(Math.round(lineX), Math.round(lineY), Math.round(lineX + topLineW), Math.round(lineY + 6.0f), TOP_LINE_RED);

        float titleFinalX = (boundsW - titleTotalW) / 2.0f;
        float titleFinalY = 12.0f;
        float timerFinalX = (boundsW - timerTotalW) / 2.0f;
        float timerFinalY = titleFinalY + titleH + 2.0f;

        // Title banner unrolls downward; its text is clipped to the revealed part.
        if (drawTitle && titleRevealH > 0) {
            drawTaperedBannerPartial(gg, titleFinalX, titleFinalY, titleBodyW, titleH, titleTip, titleRevealH, BANNER_BG);
            int titleTextX = Math.round(titleFinalX + titleTip + ((titleBodyW - titleTextW) / 2.0f));
            float titleTextYLocal = ((titleH - (font.lineHeight * TITLE_SCALE)) / 2.0f);
            // The extra 3 units nudge the title below its centered position.
            int titleTextY = Math.round(titleFinalY + titleTextYLocal) + 3;
            drawScaledTextClipped(gg, font, title, titleTextX, titleTextY, TITLE_SCALE, TITLE_TEXT,
                baseX, baseY, scale, titleFinalX, titleFinalY, titleTotalW, titleRevealH);
        }

        if (drawTimer && timerRevealH > 0) {
            drawTaperedBannerPartial(gg, timerFinalX, timerFinalY, timerBodyW, timerH, timerTip, timerRevealH, BANNER_BG);
        }
        int timerTextX = Math.round(timerFinalX + timerTip + ((timerBodyW - timerTextW) / 2.0f));
        // Timer text is centered against the full banner height, not the revealed part.
        float timerTextYLocal = ((timerH - (font.lineHeight * TIMER_SCALE)) / 2.0f);
        int timerTextY = Math.round(timerFinalY + timerTextYLocal);
        if (drawTimer && drawTimerText && timerRevealH > 0) {
            drawScaledTextClipped(gg, font, countdown, timerTextX, timerTextY, TIMER_SCALE, TIMER_TEXT,
                baseX, baseY, scale, timerFinalX, timerFinalY, timerTotalW, timerRevealH);
        }

        gg.pose().popPose();
    }

    /**
     * x is the left edge of the full shape including both tips; only the top revealH rows are
     * drawn, and a height of 1 or less falls back to a plain rectangle.
     */
    private static void drawTaperedBannerPartial(GuiGraphics gg, float x, float y, float bodyW, float h, float tip, float revealH, int color) {
        int xi = Math.round(x);
        int yi = Math.round(y);
        int bodyWi = Math.round(bodyW);
        int hi = Math.round(h);
        int reveal = Math.max(0, Math.min(hi, Math.round(revealH)));
        int tipi = Math.round(tip);
        if (hi <= 0 || bodyWi <= 0 || reveal <= 0) {
            return;
        }
        int totalW = bodyWi + (tipi * 2);
        if (hi <= 1 || reveal <= 1) {
            gg.fill(xi, yi, xi + totalW, yi + reveal, color);
            return;
        }

        // Draw rows top-down; each row is inset further so the sides taper toward the bottom.
        for (int row = 0; row < reveal; row++) {
            // The inset grows linearly from 0 on the first row to the full tip on row hi-1, so a
            // partial reveal shows the upper rows with their final shape; e.g. hi 45, tip 27, row
            // 22 gives round(0.5*27) = 14.
            float t = row / (float) (hi - 1);
            int inset = Math.round(t * tipi);
            int xStart = xi + inset;
            int xEnd = xi + totalW - inset;
            if (xEnd > xStart) {
                gg.fill(xStart, yi + row, xEnd, yi + row + 1, color);
            }
        }
    }

    /**
     * Translates and scales the pose so the text is drawn at the origin, without shadow.
     */
    private static void drawScaledText(GuiGraphics gg, Font font, Component text, int x, int y, float scale, int color) {
        gg.pose().pushPose();
        gg.pose().translate(x, y, 0.0f);
        gg.pose().scale(scale, scale, 1.0f);
        gg.drawString(font, text, 0, 0, color, false);
        gg.pose().popPose();
    }

    private static void drawScaledTextClipped(GuiGraphics gg, Font font, Component text, int x, int y, float textScale, int color,
        float baseX, float baseY, float scale, float clipX, float clipY, float clipW, float clipH) {
        // Converts the local clip rectangle to screen coordinates with the same baseX/baseY and
        // scale that were applied to the pose.
        int clipL = Math.round(baseX + (clipX * scale));
        int clipT = Math.round(baseY + (clipY * scale));
        int clipR = Math.round(baseX + ((clipX + clipW) * scale));
        int clipB = Math.round(baseY + ((clipY + clipH) * scale));
        // An empty or inverted rectangle, e.g. a reveal that rounds to zero, draws nothing.
        if (clipB <= clipT || clipR <= clipL) {
            return;
        }
        gg.enableScissor(clipL, clipT, clipR, clipB);
        drawScaledText(gg, font, text, x, y, textScale, color);
        gg.disableScissor();
    }

    private static float clamp01(float t) {
        return Mth.clamp(t, 0.0f, 1.0f);
    }

    private static float lerp(float a, float b, float t) {
        return Mth.lerp(clamp01(t), a, b);
    }

    private static float easeInOutCubic(float t) {
        float v = clamp01(t);
        // Symmetric cubic ease: slow at both ends, with 0.5 mapping to 0.5.
        return v < 0.5f ? 4.0f * v * v * v : 1.0f - (float) Math.pow(-2.0f * v + 2.0f, 3.0) / 2.0f;
    }

    /**
     * Negative input shows as 0:00; 125 seconds becomes "2:05".
     */
    private static String formatTime(int seconds) {
        int s = Math.max(0, seconds);
        int m = s / 60;
        int r = s % 60;
        return String.format("%d:%02d", m, r);
    }
}
