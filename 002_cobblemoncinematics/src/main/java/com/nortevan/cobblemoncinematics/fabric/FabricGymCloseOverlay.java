/*
 * Draws an animated "Gym Closing" banner on the HUD while ClientGymCloseState says it should
 * render: a red line slides in from the left, then a dark tapered title panel unrolls downward,
 * then a smaller timer panel unrolls below it, and the countdown text appears last. render runs
 * each frame and computes all layout in unscaled local units, then draws under one
 * translate-and-scale so the whole block is scaled as a unit. Three static fields carry the intro
 * start time across frames and restart it when a new sequence id arrives. Text is clipped to each
 * panel's revealed height, so it is uncovered along with its panel.
 */
package com.nortevan.cobblemoncinematics.fabric;

import com.nortevan.cobblemoncinematics.client.ClientGymCloseState;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Three-part "Gym Closing" banner:
 * top accent line, title box, and timer box.
 */
final class FabricGymCloseOverlay {
    /**
     * Colors are ARGB with a full alpha byte, passed straight to the fill and text calls.
     */
    private static final int BANNER_BG      = 0xFF1A1A1A;
    private static final int TOP_LINE_RED = 0xFFE54747;
    private static final int TITLE_TEXT     = 0xFFFFFFFF;
    private static final int TIMER_TEXT     = 0xFFF2F2F2;

    // ---- Layout & tuning (single source of truth) ----
    private static final int SCREEN_MARGIN          = 20; // px subtracted from the screen size to get the usable area.

    // Virtual "design" resolution for auto-scaling. Automatically scales based on current resolution.
    private static final int REFERENCE_W            = 1920;
    /**
     * Reference size used for scaling: at 1280x720 both ratios are about 0.667, so the banner is
     * drawn at two thirds of its local size.
     */
    private static final int REFERENCE_H            = 1080;
    /**
     * Lower and upper bounds for the reference-based scale; the fit-to-screen step below may still
     * push the scale under SCALE_MIN.
     */
    private static final float SCALE_MIN            = 0.35f;
    private static final float SCALE_MAX            = 2.2f;

    private static final int TITLE_TO_TIMER_GAP     = 2; // PX distance between the title and timer boxes.
    private static final int TOP_LINE_H             = 6;   // PX of top red line box height.
    private static final int TOP_LINE_TO_TITLE_GAP  = 6;//PX distance between the red line and the title box

    private static final int TITLE_PAD_X            = 34; // side padding inside the "Gym Closing" box. The higher the value, the wider the strip
    private static final int TIMER_PAD_X            = 20; // side padding inside the timer mini box

    private static final int TITLE_MIN_BODY_W       = 290;  //min global "Gym Closing" box body width
    private static final int TIMER_MIN_BODY_W       = 130; //min timer box body width

    private static final int TITLE_TEXT_Y_NUDGE     = 3; // optical vertical correction in PX

    private static final float TITLE_SCALE          = 3.4f; // text scale for "Gym Closing" strip
    private static final float TIMER_SCALE          = 1.7f; // text scale for timer value

    private static final float ANCHOR_Y_FRAC        = 0.22f;  // vertical anchor as screen fraction

    private static final float MOVE_UP_PANELS       = 1.0f; //Move both panels (title + timer) upward from anchor by this many block heights

    private static final int SAFE_MARGIN_PX         = 6; //minimum distance of the banner block from the top of the screen

    // Intro animation 
    private static final long LINE_IN_MS            = 760L;  // first red line animation (total)
    private static final long TITLE_REVEAL_MS       = 880L; // "Gym Closing" box animation (total)
    private static final long TIMER_REVEAL_MS       = 780L; // timer box animation (total)

    /**
     * Intro-timing state shared across frames; it is touched only from render, so it assumes a
     * single render thread.
     */
    private static boolean wasActiveLastFrame;
    private static long introStartMs = -1L;
    /**
     * Sequence id the current intro belongs to; a different id from ClientGymCloseState restarts
     * the animation even without an inactive frame in between.
     */
    private static long seenSequenceId = -1L;

    private FabricGymCloseOverlay() {
    }

    /**
     * Runs the whole pipeline each frame: checks state, measures text, sizes panels, picks a
     * scale, derives per-stage animation progress, then draws the line, title and timer inside one
     * pushed pose that is popped at the end.
     */
    static void render(final class_332 guiGraphics) {
        if (!ClientGymCloseState.shouldRender()) {
            // Intro state is cleared only when the close is fully inactive; if it is active but
            // hidden, the state is kept, so reappearing with the same sequence id does not replay
            // the intro.
            if (!ClientGymCloseState.isActive()) {
                wasActiveLastFrame = false;
                introStartMs = -1L;
                seenSequenceId = -1L;
            }
            return;
        }

        final class_310 minecraft = class_310.method_1551();
        // Nothing is drawn without a player, and the intro timestamp is not started until a frame
        // actually reaches this point.
        if (minecraft.field_1724 == null) {
            return;
        }

        final class_327 font = minecraft.field_1772;
        final long now = class_156.method_658();
        final long sequenceId = ClientGymCloseState.sequenceId();

        //reset state if a new sequence starts
        if (!wasActiveLastFrame || introStartMs < 0L || seenSequenceId != sequenceId) {
            wasActiveLastFrame = true;
            introStartMs = now;
            seenSequenceId = sequenceId;
        }

        final int screenWidth = minecraft.method_22683().method_4486();
        final int screenHeight = minecraft.method_22683().method_4502();
        final int secondsLeft = ClientGymCloseState.secondsLeft();

        final class_2561 title = class_2561.method_43470("Gym Closing").method_27692(class_124.field_1067);
        final class_2561 countdown = class_2561.method_43470(formatTime(secondsLeft));

        // Text widths are pre-multiplied by the text scale so they are in the same local units as
        // the panel sizes.
        final int titleTextWidth = Math.round(font.method_27525(title) * TITLE_SCALE);
        final int timerTextWidth = Math.round(font.method_27525(countdown) * TIMER_SCALE);

        // Total panel heights (include internal padding around text)
        final int titleHeight = Math.round(font.field_2000 * TITLE_SCALE + 14.0f);
        final int timerHeight = Math.round(font.field_2000 * TIMER_SCALE + 8.0f);

        final int titleBodyWidth = Math.max(TITLE_MIN_BODY_W, titleTextWidth + (TITLE_PAD_X * 2));
        final int timerBodyWidth = Math.max(TIMER_MIN_BODY_W, timerTextWidth + (TIMER_PAD_X * 2));

        // Each slanted side is 60% of the panel height wide, so taller panels get longer tips; the
        // total width adds one tip on each side.
        final int titleTip = Math.round(titleHeight * 0.60f);
        final int timerTip = Math.round(timerHeight * 0.60f);

        final int titleTotalWidth = titleBodyWidth + titleTip * 2;
        final int timerTotalWidth = timerBodyWidth + timerTip * 2;

        //top red line width: slightly wider than the title panel. 
        final int topLineWidth = Math.round(titleTotalWidth * 1.08f);

        // Bounds cover the widest of the three parts and the stacked heights with gaps; they drive
        // centering, scaling and the upward shift.
        final int boundsWidth = Math.max(Math.max(titleTotalWidth, timerTotalWidth), topLineWidth);
        final int boundsHeight = TOP_LINE_H + TOP_LINE_TO_TITLE_GAP + titleHeight + TITLE_TO_TIMER_GAP + timerHeight;

        final float centerX = screenWidth / 2.0f;
        final float centerY = screenHeight * ANCHOR_Y_FRAC;

        //auto-scaling to prevent clipping on smaller/larger screens
        final int availableWidth = screenWidth - SCREEN_MARGIN;
        final int availableHeight = screenHeight - SCREEN_MARGIN;

        final float widthRatio = screenWidth / (float) REFERENCE_W;
        final float heightRatio = screenHeight / (float) REFERENCE_H;
        float scale = Math.min(widthRatio, heightRatio);
        scale = class_3532.method_15363(scale, SCALE_MIN, SCALE_MAX);

        final float boundsWidthScaled = boundsWidth * scale;
        final float boundsHeightScaled = boundsHeight * scale;

        // If the scaled block does not fit inside the screen minus the margin, the scale is
        // lowered to fit. A non-positive available size leaves a fit ratio of 1, so the reference
        // scale is kept.
        if (boundsWidthScaled > availableWidth || boundsHeightScaled > availableHeight) {
            final float fitWidth = availableWidth <= 0 ? 1.0f : availableWidth / (float) boundsWidth;
            final float fitHeight = availableHeight <= 0 ? 1.0f : availableHeight / (float) boundsHeight;
            scale = Math.min(scale, Math.min(fitWidth, fitHeight));
        }

        final float baseX = centerX - (boundsWidth * scale) / 2.0f;
        final float baseY = centerY - (boundsHeight * scale) / 2.0f;

        //Nudge panels upward from anchor
        //Positive MOVE_UP_PANELS raises the whole banner block by that many block heights.
        final float correctedBaseY = Math.max(SAFE_MARGIN_PX, baseY - boundsHeight * scale * MOVE_UP_PANELS);

        // ---------------------------
        // Animation progress
        // ---------------------------
        final long elapsed = Math.max(0L, now - introStartMs);
        // The stages run one after another: the line takes 0–760 ms, the title 760–1640 ms and the
        // timer 1640–2420 ms. Negative inputs for later stages clamp to 0, so they hold still
        // until their turn.
        final float lineT = easeInOutCubic(clamp01((float) elapsed / (float) LINE_IN_MS));
        final float titleT = easeInOutCubic(clamp01((float) (elapsed - LINE_IN_MS) / (float) TITLE_REVEAL_MS));
        final float timerT = easeInOutCubic(clamp01((float) (elapsed - LINE_IN_MS - TITLE_REVEAL_MS) / (float) TIMER_REVEAL_MS));

        final boolean drawTitle = elapsed >= LINE_IN_MS;
        final boolean drawTimer = elapsed >= (LINE_IN_MS + TITLE_REVEAL_MS);
        // Countdown text waits until the timer panel has fully unrolled, at 2420 ms after the
        // intro start.
        final boolean drawTimerText = elapsed >= (LINE_IN_MS + TITLE_REVEAL_MS + TIMER_REVEAL_MS);

        final int titleRevealHeight = Math.max(0, Math.min(titleHeight, Math.round(titleHeight * titleT)));
        final int timerRevealHeight = Math.max(0, Math.min(timerHeight, Math.round(timerHeight * timerT)));

        // From here on, coordinates are local units: the origin sits at the block's top-left and
        // one local unit equals scale screen pixels.
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(baseX, correctedBaseY, 0.0f);
        guiGraphics.method_51448().method_22905(scale, scale, 1.0f);

        // ---------------------------
        // 1) Red top line: slide in from off-screen LEFT
        // ---------------------------
        final int lineY = 0;
        final float lineFinalX = (boundsWidth - topLineWidth) / 2.0f;

        // Inverse scale converts screen pixels into local units; a zero scale falls back to 1.
        final float invScale = scale <= 0.0f ? 1.0f : (1.0f / scale);
        // Start fully past the left screen edge, with a small extra offset
        final float lineStartX = (-(baseX * invScale) - topLineWidth) - 24.0f;
        final float lineX = class_3532.method_16439(clamp01(lineT), lineStartX, lineFinalX);

        guiGraphics.method_25294(Math.round(lineX), lineY, Math.round(lineX + topLineWidth), lineY + TOP_LINE_H, TOP_LINE_RED);

        // ---------------------------
        // 2) Main title panel reveal (from top -> bottom)
        // ---------------------------
        final float titleFinalX = (boundsWidth - titleTotalWidth) / 2.0f;
        final float titleFinalY = TOP_LINE_H + TOP_LINE_TO_TITLE_GAP;

        // ---------------------------
        // 3) Timer panel reveal (from top -> bottom)
        // ---------------------------
        final float timerFinalX = (boundsWidth - timerTotalWidth) / 2.0f;
        final float timerFinalY = titleFinalY + titleHeight + TITLE_TO_TIMER_GAP;

        if (drawTitle && titleRevealHeight > 0) {
            drawTaperedBannerPartial(guiGraphics, titleFinalX, titleFinalY, titleBodyWidth, titleHeight, titleTip, titleRevealHeight, BANNER_BG);

            // Text is centered in the body, excluding the tips, using the already-scaled text
            // width.
            final int titleTextX = Math.round(titleFinalX + titleTip + (titleBodyWidth - titleTextWidth) / 2.0f);

            //Centered content, then optical nudge and visual distribution
            final float titleTextYLocal = (titleHeight - (font.field_2000 * TITLE_SCALE)) / 2.0f;
            final int titleTextY = Math.round(titleFinalY + titleTextYLocal) + TITLE_TEXT_Y_NUDGE;

            drawScaledTextClipped(
                guiGraphics,
                font,
                title,
                titleTextX,
                titleTextY,
                TITLE_SCALE,
                TITLE_TEXT,
                baseX,
                correctedBaseY,
                scale,
                titleFinalX,
                titleFinalY,
                titleTotalWidth,
                titleRevealHeight
            );
        }

        // The timer panel shares the reveal rule with the title: it starts only once its stage
        // begins and has at least one revealed row.
        if (drawTimer && timerRevealHeight > 0) {
            drawTaperedBannerPartial(guiGraphics, timerFinalX, timerFinalY, timerBodyWidth, timerHeight, timerTip, timerRevealHeight, BANNER_BG);
        }

        // Timer text position is computed every frame, but it is used only once the text may be
        // drawn.
        final int timerTextX = Math.round(timerFinalX + timerTip + (timerBodyWidth - timerTextWidth) / 2.0f);
        final float timerTextYLocal = (timerHeight - (font.field_2000 * TIMER_SCALE)) / 2.0f;
        final int timerTextY = Math.round(timerFinalY + timerTextYLocal);

        // IMPORTANT: Show the time only once the timer panel is fully revealed.
        if (drawTimer && drawTimerText && timerRevealHeight > 0) {
            drawScaledTextClipped(
                guiGraphics,
                font,
                countdown,
                timerTextX,
                timerTextY,
                TIMER_SCALE,
                TIMER_TEXT,
                baseX,
                correctedBaseY,
                scale,
                timerFinalX,
                timerFinalY,
                timerTotalWidth,
                timerRevealHeight
            );
        }

        guiGraphics.method_51448().method_22909();
    }

    /**
     * Fills the panel row by row so its sides slant inward toward the bottom: row 0 is full width
     * including both tips and the last row is inset by one full tip per side. Only the first
     * revealHeight rows are drawn, which produces the top-to-bottom unroll.
     */
    private static void drawTaperedBannerPartial(
        final class_332 guiGraphics,
        final float x,
        final float y,
        final float bodyWidth,
        final float height,
        final float tip,
        final float revealHeight,
        final int color
    ) {
        final int xi = Math.round(x);
        final int yi = Math.round(y);
        final int bodyWidthInt = Math.round(bodyWidth);
        final int heightInt = Math.round(height);
        final int reveal = Math.max(0, Math.min(heightInt, Math.round(revealHeight)));
        final int tipInt = Math.round(tip);

        if (heightInt <= 0 || bodyWidthInt <= 0 || reveal <= 0) {
            return;
        }

        final int totalWidth = bodyWidthInt + (tipInt * 2);
        // With a single row the slope would divide by zero, so a plain rectangle of the revealed
        // height is drawn instead.
        if (heightInt <= 1 || reveal <= 1) {
            guiGraphics.method_25294(xi, yi, xi + totalWidth, yi + reveal, color);
            return;
        }

        for (int row = 0; row < reveal; row++) {
            // Inset grows linearly with the row. For example, with height 11 and tip 7, row 5
            // gives t = 0.5 and an inset of round(3.5) = 4 on each side.
            final float t = row / (float) (heightInt - 1);
            final int inset = Math.round(t * tipInt);
            final int startX = xi + inset;
            final int endX = xi + totalWidth - inset;
            if (endX > startX) {
                guiGraphics.method_25294(startX, yi + row, endX, yi + row + 1, color);
            }
        }
    }

    /**
     * Pushes its own pose, moves to the text origin and scales only there, so the font draws at
     * TITLE_SCALE or TIMER_SCALE on top of the banner's overall scale.
     */
    private static void drawScaledText(
        final class_332 guiGraphics,
        final class_327 font,
        final class_2561 text,
        final int x,
        final int y,
        final float scale,
        final int color
    ) {
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(x, y, 0.0f);
        guiGraphics.method_51448().method_22905(scale, scale, 1.0f);
        guiGraphics.method_51439(font, text, 0, 0, color, false);
        guiGraphics.method_51448().method_22909();
    }

    /**
     * The clip rectangle is given in screen pixels, not through the current pose, so local panel
     * coordinates are mapped by hand with base + local * scale. baseY here is the corrected,
     * raised origin.
     */
    private static void drawScaledTextClipped(
        final class_332 guiGraphics,
        final class_327 font,
        final class_2561 text,
        final int x,
        final int y,
        final float textScale,
        final int color,
        final float baseX,
        final float baseY,
        final float scale,
        final float clipX,
        final float clipY,
        final float clipWidth,
        final float clipHeight
    ) {
        final int clipLeft = Math.round(baseX + (clipX * scale));
        final int clipTop = Math.round(baseY + (clipY * scale));
        final int clipRight = Math.round(baseX + ((clipX + clipWidth) * scale));
        final int clipBottom = Math.round(baseY + ((clipY + clipHeight) * scale));

        // An empty or inverted clip rectangle, as at the very start of a reveal, skips drawing
        // instead of setting a zero-size clip.
        if (clipBottom <= clipTop || clipRight <= clipLeft) {
            return;
        }

        guiGraphics.method_44379(clipLeft, clipTop, clipRight, clipBottom);
        drawScaledText(guiGraphics, font, text, x, y, textScale, color);
        guiGraphics.method_44380();
    }

    private static float clamp01(final float value) {
        return class_3532.method_15363(value, 0.0f, 1.0f);
    }

    /**
     * Cubic ease-in-out: it starts slowly, reaches 0.5 at the midpoint (4 * 0.125) and flattens
     * toward 1. Input is clamped first, so callers may pass raw progress.
     */
    private static float easeInOutCubic(final float value) {
        final float clamped = clamp01(value);
        return clamped < 0.5f
            ? 4.0f * clamped * clamped * clamped
            : 1.0f - (float) Math.pow(-2.0f * clamped + 2.0f, 3.0) / 2.0f;
    }

    /**
     * Negative seconds show as 0:00; 125 gives minutes 2, remainder 5 and the string 2:05. Minutes
     * are not padded or capped, so 3600 gives 60:00.
     */
    private static String formatTime(final int seconds) {
        final int safeSeconds = Math.max(0, seconds);
        final int minutes = safeSeconds / 60;
        final int remainder = safeSeconds % 60;
        return String.format("%d:%02d", minutes, remainder);
    }
}
