/*
 * Advances the Part 2 loading sequence by one client tick, changing only the shared
 * GymLoadingScreenState. Each tick it fades the VS alpha, slides the two names toward and past
 * each other at a speed that depends on where they are, and then runs the slash phases (extend,
 * hold, retract) before a waiting loop that cycles the loading text lines. The caller supplies the
 * screen size and font metrics, so the pass check measures the same scaled text widths that are
 * drawn. Leaving SLASH_RETRACT needs both the retract timer and the names being fully offscreen,
 * and WAITING_FOR_PART3 sends the ready payload to the server once.
 */
package com.nortevan.cobblemoncinematics.client.screen.controller;

import com.nortevan.cobblemoncinematics.client.screen.GymLoadingScreenConfig;
import com.nortevan.cobblemoncinematics.client.screen.state.GymLoadingScreenState;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.loading.C2SLoadingScreenPart2ReadyPayload;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Part 2: slashes + names + waiting loop.
 */
public final class Part2Controller {
    /**
     * Text measurement supplied by the caller; only namesPassedTheirSlashes uses it, to find the
     * scaled width of each name.
     */
    public interface FontMetrics {
        int width(Component text);
        int lineHeight();
    }

    /**
     * Returns true for the four Part 2 phases and false otherwise, so the caller can try another
     * controller. The VS alpha and name movement are updated before the phase switch, so a phase
     * change made here affects them from the next tick.
     */
    public boolean tick(GymLoadingScreenState state, int width, int height, FontMetrics font) {
        if (state.isPart2NamesPhase()) {
            state.previousVsAlpha = state.vsAlpha;
            float signal = getSlowdownSignal(state, width);
            // The signal is (1 - distance)^SLOWDOWN_POWER, so the VS shows only while a name is
            // close to the centre. For example, with a power of 1 the 0.9 threshold means within a
            // tenth of the half-width.
            boolean inSlowZone = signal >= 0.9f;

            state.vsTargetAlpha = inSlowZone ? 1f : 0f;

            // Approach moves alpha by at most one step per tick, so a full 0 to 1 fade takes
            // VS_FADE_IN_TICKS and a fade out takes VS_FADE_OUT_TICKS.
            float step = state.vsTargetAlpha > state.vsAlpha
                    ? (1f / GymLoadingScreenConfig.VS_FADE_IN_TICKS)
                    : (1f / GymLoadingScreenConfig.VS_FADE_OUT_TICKS);

            state.vsAlpha = Mth.clamp(Mth.approach(state.vsAlpha, state.vsTargetAlpha, step), 0f, 1f);
        } else {
            // Outside the names phases the VS is hidden at once with no fade. The previous value
            // is captured first, so interpolation starts from the old alpha.
            state.previousVsAlpha = state.vsAlpha;
            state.vsAlpha = 0f;
            state.vsTargetAlpha = 0f;
        }

        // Move the names while in a Part 2 names phase.
        if (!state.namesOffscreen && state.isPart2NamesPhase()) {
            // Once namesOffscreen is set, movement stops and the positions stay frozen.
            tickNames(state, width);
        }

        // Part2 phases
        switch (state.phase) {
            case NAMES_AND_WAIT -> {
                // initial wait finished -> start the slashes
                if (state.tickCount >= GymLoadingScreenConfig.SLASH_DELAY_TICKS) {
                    state.setPhase(GymLoadingScreenState.Phase.SLASH_EXTEND);
                }
                return true;
            }
            case SLASH_EXTEND -> {
                state.phaseTicks++;

                // The extend length is a fixed 14 ticks here rather than a config value.
                if (state.phaseTicks >= 14) {
                    state.setPhase(GymLoadingScreenState.Phase.SLASH_HOLD);
                }
                return true;
            }
            case SLASH_HOLD -> {
                state.phaseTicks++;
                // The hold lasts at least MIN ticks. After that it ends when both names are past
                // their slashes, or at MAX ticks whatever happens.
                if (state.phaseTicks >= GymLoadingScreenConfig.SLASH_HOLD_TICKS_MIN) {
                    boolean passed = namesPassedTheirSlashes(state, width, height, font);
                    if (passed || state.phaseTicks >= GymLoadingScreenConfig.SLASH_HOLD_TICKS_MAX) {
                        state.setPhase(GymLoadingScreenState.Phase.SLASH_RETRACT);
                    }
                }

                return true;
            }
            case SLASH_RETRACT -> {
                state.phaseTicks++;
                boolean slashesFullyGone = state.phaseTicks >= GymLoadingScreenConfig.SLASH_RETRACT_TICKS;
                // Both conditions are needed; while a name is still visible the phase stays in
                // retract and phaseTicks keeps growing.
                if (slashesFullyGone && state.namesOffscreen) {
                    state.setPhase(GymLoadingScreenState.Phase.WAITING_FOR_PART3);
                }
                return true;
            }
            case WAITING_FOR_PART3 -> {
                // Tell the server that Part2 is complete (sent once).
                if (!state.sentPart2ReadyAck) {
                    state.sentPart2ReadyAck = true;
                    ModNetworking.sendToServer(new C2SLoadingScreenPart2ReadyPayload(state.sessionId));
                }
                // Waiting loop logic
                state.loadingCycleTick++;
                // Keeps loadingCycleTick in the range 0 to LOADING_TOTAL_CYCLE_TICKS - 1.
                if (state.loadingCycleTick >= GymLoadingScreenConfig.LOADING_TOTAL_CYCLE_TICKS) {
                    state.loadingCycleTick = 0;
                }

                tickWaitingTextState(state);

                return true;
            }
            default -> {
                return false;
            }
        }
    }

    // Slowdown signal of the names, also used for the VS fade.
    //  - 0 = fast (near edges)
    //  - 1 = slow (near center)
    private static float getSlowdownSignal(GymLoadingScreenState state, int width) {
        float cx = width * 0.5f;

        float halfWidth = width * 0.5f;
        // Distance from the centre is normalised by the half-width and clamped, so a name
        // offscreen scores 0. For example, width 400 and leftX 150 give |150 - 200| / 200 = 0.25.
        // The larger of the two influences is returned.
        float leftDist = Mth.clamp(Math.abs(state.leftX - cx) / halfWidth, 0f, 1f);
        float rightDist = Mth.clamp(Math.abs(state.rightX - cx) / halfWidth, 0f, 1f);

        float leftInfluence = (float) Math.pow(1f - leftDist, GymLoadingScreenConfig.SLOWDOWN_POWER);
        float rightInfluence = (float) Math.pow(1f - rightDist, GymLoadingScreenConfig.SLOWDOWN_POWER);
        return Math.max(leftInfluence, rightInfluence);
    }

    // Per-x speed: fast near the edges, slow near the center.
    public static float currentSpeedForX(float x, int width, float fastSpeedPx, float slowSpeedPx) {
        // Interpolates from fastSpeedPx at or beyond an edge to slowSpeedPx at the centre. For
        // example, width 400 and x = 200 give dist 0 and influence 1, so the speed is slowSpeedPx;
        // x = 0 gives fastSpeedPx.
        float cx = width * 0.5f;
        float halfWidth = width * 0.5f;
        float dist = Mth.clamp(Math.abs(x - cx) / halfWidth, 0f, 1f);
        float centerInfluence = (float) Math.pow(1f - dist, GymLoadingScreenConfig.SLOWDOWN_POWER);
        return Mth.lerp(centerInfluence, fastSpeedPx, slowSpeedPx);
    }

    /**
     * The left name moves right and the right name moves left, each by the speed at its own
     * current x. The previous positions are saved before moving.
     */
    private static void tickNames(GymLoadingScreenState state, int width) {
        state.previousLeftX = state.leftX;
        state.previousRightX = state.rightX;

        // Always move in the "correct" direction (no oscillation).
        // The slowdown is achieved by using a smaller speed when near the center.
        state.leftX += currentSpeedForX(state.leftX, width, state.fastSpeedPx, state.slowSpeedPx);
        state.rightX -= currentSpeedForX(state.rightX, width, state.fastSpeedPx, state.slowSpeedPx);

        float buffer = width * GymLoadingScreenConfig.OFFSCREEN_BUFFER_FACTOR;
        // Both names must be past the opposite edge plus the buffer on the same tick before
        // namesOffscreen becomes true.
        if (state.leftX > width + buffer && state.rightX < -buffer) {
            state.namesOffscreen = true;
        }
    }

    // A name has passed its slash once the whole rendered text is beyond the slash band at the name's row.
    private static boolean namesPassedTheirSlashes(GymLoadingScreenState state, int width, int height, FontMetrics font) {
        if (state.namesOffscreen) {
            return true;
        }

        final float cx = width * 0.5f;
        final float cy = height * 0.5f;

        final float angleRad = (float) Math.toRadians(GymLoadingScreenConfig.SLASH_ANGLE_DEG);
        final float tan = (float) Math.tan(angleRad);

        // Both slash lines pass through points 39 px either side of the screen centre along the
        // slash angle (blue on the negative side, red on the positive). The left name's row is a
        // quarter of the height and the right name's row is three quarters.
        final float halfSep = 39f;
        final float yLeft = height * 0.25f;
        final float yRight = height * 0.75f;

        // The scale makes a text line NAME_SCALE_FACTOR of the screen height tall. The half widths
        // are used because leftX and rightX are treated as text centres.
        final float baseScale = (height * GymLoadingScreenConfig.NAME_SCALE_FACTOR) / font.lineHeight();

        final float leftHalfTextPx = (font.width(state.leftText) * baseScale) * 0.5f;
        final float rightHalfTextPx = (font.width(state.rightText) * baseScale) * 0.5f;

        final float pad = 10f;
        // bandHalf is 40: a 30 px half-band plus 10 px padding.
        final float bandHalf = 30f + pad;

        final float cos = (float) Math.cos(angleRad);
        final float sin = (float) Math.sin(angleRad);

        final float bluePx = cx + (cos * -halfSep);
        final float bluePy = cy + (sin * -halfSep);

        final float redPx = cx + (cos * halfSep);
        final float redPy = cy + (sin * halfSep);

        // The x of each slash line at its name's row is its anchor x minus (row y - anchor y) ×
        // tan(angle).
        final float xBlueAtLeftY = bluePx - ((yLeft - bluePy) * tan);
        final float xRedAtRightY = redPx - ((yRight - redPy) * tan);

        // The left name has passed once its centre is more than bandHalf plus half its width to
        // the right of the blue line. For example, line x 300 and half width 50 need leftX > 390.
        // The right name is the mirror case.
        boolean leftPassed = state.leftX > (xBlueAtLeftY + bandHalf + leftHalfTextPx);
        boolean rightPassed = state.rightX < (xRedAtRightY - bandHalf - rightHalfTextPx);

        return leftPassed && rightPassed;
    }

    /**
     * The text cycles FADE_IN, HOLD, FADE_OUT, PAUSE, then moves to the next line and fades in
     * again. Fade and hold lengths come from the state, and the pause length comes from config.
     */
    private static void tickWaitingTextState(GymLoadingScreenState state) {
        state.previousWaitingTextAlpha = state.waitingTextAlpha;
        state.waitingTextPhaseTicks++;

        switch (state.waitingTextPhase) {
            case FADE_IN -> {
                float step = 1f / state.waitingFadeInTicks;
                state.waitingTextAlpha = Mth.clamp(Mth.approach(state.waitingTextAlpha, 1f, step), 0f, 1f);

                if (state.waitingTextPhaseTicks >= state.waitingFadeInTicks) {
                    state.waitingTextPhase = GymLoadingScreenState.WaitingTextPhase.HOLD;
                    state.waitingTextPhaseTicks = 0;
                    // At the end of the fade the alpha snaps to exactly 1, so it does not stop a
                    // little short.
                    state.waitingTextAlpha = 1f;
                }
            }

            case HOLD -> {
                state.waitingTextAlpha = 1f;
                if (state.waitingTextPhaseTicks >= state.waitingHoldTicks) {
                    state.waitingTextPhase = GymLoadingScreenState.WaitingTextPhase.FADE_OUT;
                    state.waitingTextPhaseTicks = 0;
                }
            }

            case FADE_OUT -> {
                float step = 1f / state.waitingFadeOutTicks;
                state.waitingTextAlpha = Mth.clamp(Mth.approach(state.waitingTextAlpha, 0f, step), 0f, 1f);

                if (state.waitingTextPhaseTicks >= state.waitingFadeOutTicks) {
                    state.waitingTextPhase = GymLoadingScreenState.WaitingTextPhase.PAUSE;
                    state.waitingTextPhaseTicks = 0;
                    state.waitingTextAlpha = 0f;
                }
            }

            case PAUSE -> {
                state.waitingTextAlpha = 0f;
                if (state.waitingTextPhaseTicks >= GymLoadingScreenConfig.LOADING_END_PAUSE_TICKS) {
                    // The modulo wraps from the last line back to the first. The previous alpha is
                    // zeroed so the new line does not blend from the old value.
                    state.loadingLineIndex = (state.loadingLineIndex + 1) % GymLoadingScreenConfig.LOADING_LINES.size();
                    state.previousWaitingTextAlpha = 0f;

                    state.waitingTextPhase = GymLoadingScreenState.WaitingTextPhase.FADE_IN;
                    state.waitingTextPhaseTicks = 0;
                }
            }

            default -> {
            }
        }
    }
}
