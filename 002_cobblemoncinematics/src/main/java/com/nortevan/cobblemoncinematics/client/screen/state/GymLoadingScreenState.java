/*
 * Holds the mutable per-session state of an animated loading screen: the current Phase with its
 * tick counter and nanosecond start stamp, a looping fade cycle for a waiting line of text, slide
 * positions and speeds for the two name texts, and alpha values kept beside previous copies. Phase
 * changes go through setPhase, which resets the counters only on a real change. The two predicates
 * sort phases into the part-two names stretch and the stretch from POKEBALL onward.
 */
package com.nortevan.cobblemoncinematics.client.screen.state;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public final class GymLoadingScreenState {
    public final UUID sessionId;
    public boolean closeOnlyMode = false;

    /**
     * Progress flags for this session, all starting false.
     */
    public boolean part1Started = false;
    public boolean part3Started = false;
    public boolean sentPart2ReadyAck = false;

    public enum Phase {
        POKEBALL_CLOSE,
        POKEBALL_CLOSE_HOLD_BLACK,
        NAMES_AND_WAIT, SLASH_EXTEND, SLASH_HOLD, SLASH_RETRACT,
        WAITING_FOR_PART3,
        POKEBALL,
        END_TITLE_POP, END_BAR_GROW, END_BATTLE_IN, END_HOLD, END_OUTRO, END_BAR_OUTRO
    }

    /**
     * Starts in NAMES_AND_WAIT rather than the first declared constant, so a new state already
     * satisfies isPart2NamesPhase.
     */
    public Phase phase = Phase.NAMES_AND_WAIT;
    public int phaseTicks = 0;
    /**
     * Both stamps are taken at construction; setPhase refreshes phaseStartedNanos on each actual
     * change.
     */
    public long phaseStartedNanos = System.nanoTime();
    public long lastTickNanos = System.nanoTime();
    public int tickCount = 0;
    public int loadingCycleTick = 0;

    public int loadingLineIndex = 0;

    public enum WaitingTextPhase {
        FADE_IN,
        HOLD,
        FADE_OUT,
        PAUSE
    }

    /**
     * The waiting text cycles FADE_IN, HOLD, FADE_OUT, PAUSE, with waitingTextPhaseTicks counting
     * within the current step.
     */
    public WaitingTextPhase waitingTextPhase = WaitingTextPhase.FADE_IN;
    public int waitingTextPhaseTicks = 0;
    public float waitingTextAlpha = 0f;

    /**
     * Lengths in ticks of the fade-in, hold and fade-out steps.
     */
    public int waitingFadeInTicks = 6;
    public int waitingHoldTicks = 20;
    public int waitingFadeOutTicks = 6;
    public float vsAlpha = 0f;
    public float vsTargetAlpha = 0f;

    public float leftX = 0f;
    public float rightX = 0f;
    public boolean initialized = false;
    public boolean namesOffscreen = false;

    public float fastSpeedPx = 0f;
    public float slowSpeedPx = 0f;

    public float previousLeftX = 0f;
    public float previousRightX = 0f;
    public float previousVsAlpha = 0f;
    public float previousWaitingTextAlpha = 0f;

    public float previousEndTitleAlphaStable = 0f;
    public float previousEndSubAlphaStable = 0f;
    public float previousEndBattleAlphaStable = 0f;
    public float endTitleAlphaStable = 0f;
    public float endSubAlphaStable = 0f;
    public float endBattleAlphaStable = 0f;

    public Component leftText;
    public Component rightText;
    public Component arenaTitleText;
    /**
     * The same literal for every session, unlike the three texts the constructor sets.
     */
    public final Component arenaSubtitleText = Component.literal("Tournament Battle");

    public GymLoadingScreenState(UUID sessionId, Component leftText, Component rightText, Component arenaTitleText) {
        this.sessionId = sessionId;
        this.leftText = leftText;
        this.rightText = rightText;
        this.arenaTitleText = arenaTitleText;
    }

    public void setPhase(Phase next) {
        // A repeated call with the current phase returns here, so it does not restart phaseTicks
        // or the nanosecond stamp.
        if (this.phase == next) return;
        this.phase = next;
        this.phaseTicks = 0;
        this.phaseStartedNanos = System.nanoTime();
    }

    public boolean isInOrPastPart3() {
        return this.phase == Phase.POKEBALL ||
                this.phase == Phase.END_TITLE_POP ||
                this.phase == Phase.END_BAR_GROW ||
                this.phase == Phase.END_BATTLE_IN ||
                this.phase == Phase.END_HOLD ||
                this.phase == Phase.END_OUTRO ||
                this.phase == Phase.END_BAR_OUTRO;
    }

    public boolean isPart2NamesPhase() {
        return this.phase == Phase.NAMES_AND_WAIT ||
                this.phase == Phase.SLASH_EXTEND ||
                this.phase == Phase.SLASH_HOLD ||
                this.phase == Phase.SLASH_RETRACT;
    }
}
