/*
 * Runs a full-screen gym intro cinematic that neither pauses the game nor closes on Escape,
 * keeping every animated value in one shared GymLoadingScreenState. Each tick, the names are
 * placed once if needed; then Part1Controller, Part2Controller and Part3Controller are offered the
 * state in that order, stopping at the first that returns true, and the tick time is recorded.
 * Each frame, render picks one renderer by the current phase and blends previous and current
 * values with a frame fraction derived from that time. The beginPart methods and closeOnly move
 * the phase from outside.
 */
package com.nortevan.cobblemoncinematics.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.nortevan.cobblemoncinematics.client.screen.controller.Part1Controller;
import com.nortevan.cobblemoncinematics.client.screen.controller.Part2Controller;
import com.nortevan.cobblemoncinematics.client.screen.controller.Part3Controller;
import com.nortevan.cobblemoncinematics.client.screen.render.EndCardRenderer;
import com.nortevan.cobblemoncinematics.client.screen.render.Part2VersusRenderer;
import com.nortevan.cobblemoncinematics.client.screen.render.PokeballCutoutRenderer;
import com.nortevan.cobblemoncinematics.client.screen.render.WaitingRenderer;
import com.nortevan.cobblemoncinematics.client.screen.state.GymLoadingScreenState;
import com.nortevan.cobblemoncinematics.client.screen.util.ScreenUiState;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.opengl.GL11;

public final class GymLoadingScreen extends Screen {

    private static final Component VS_TEXT = Component.literal("VS");

    /**
     * Single mutable state shared by the three controllers and read by the renderers; phase,
     * timers, positions and alphas all live here.
     */
    private final GymLoadingScreenState state;
    private final Part1Controller part1;
    private final Part2Controller part2;
    private final Part3Controller part3;
    /**
     * Lets Part2Controller measure text without a reference to the screen; the font is read on
     * each call rather than captured when the object is built.
     */
    private final Part2Controller.FontMetrics fontMetrics;

    /**
     * init() can run more than once, but only the first call resets the phase and alphas; later
     * calls only re-apply the stencil request.
     */
    private boolean didFirstInit = false;

    public GymLoadingScreen(UUID leftId, String leftName, UUID rightId, String rightName) {
        // Each convenience constructor fills in a random session id and/or a null arena name
        // before delegating to the full constructor.
        this(UUID.randomUUID(), leftId, leftName, rightId, rightName, null);
    }

    public GymLoadingScreen(UUID leftId, String leftName, UUID rightId, String rightName, String arenaDisplayName) {
        this(UUID.randomUUID(), leftId, leftName, rightId, rightName, arenaDisplayName);
    }

    public GymLoadingScreen(UUID sessionId, UUID leftId, String leftName, UUID rightId, String rightName) {
        this(sessionId, leftId, leftName, rightId, rightName, null);
    }

    public GymLoadingScreen(UUID sessionId, UUID leftId, String leftName, UUID rightId, String rightName, String arenaDisplayName) {
        super(Component.empty());
        Component leftText = Component.literal(leftName);
        Component rightText = Component.literal(rightName);
        // A null or blank arena name falls back to the literal title "Arena".
        Component arenaTitle = Component.literal(arenaDisplayName == null || arenaDisplayName.isBlank() ? "Arena" : arenaDisplayName);
        this.state = new GymLoadingScreenState(sessionId, leftText, rightText, arenaTitle);
        this.part1 = new Part1Controller();
        this.part2 = new Part2Controller();
        this.part3 = new Part3Controller();
        this.fontMetrics = new Part2Controller.FontMetrics() {
            @Override
            public int width(Component component) {
                return GymLoadingScreen.this.font.width(component);
            }

            @Override
            public int lineHeight() {
                return GymLoadingScreen.this.font.lineHeight;
            }
        };
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    public UUID getSessionId() {
        return state.sessionId;
    }

    public boolean isCloseOnlyMode() {
        return state.closeOnlyMode;
    }

    /**
     * Builds a screen that starts straight in the closing pokeball phase; the ids and empty names
     * are only placeholders until beginPart2 supplies real names. Setting part1Started makes a
     * later beginPart1 for this session return early.
     */
    public static GymLoadingScreen closeOnly(UUID sessionId) {
        UUID dummy = new UUID(0L, 0L);
        GymLoadingScreen s = new GymLoadingScreen(sessionId, dummy, "", dummy, "");
        s.state.closeOnlyMode = true;
        s.state.setPhase(GymLoadingScreenState.Phase.POKEBALL_CLOSE);
        s.state.phaseTicks = 0;
        s.state.part1Started = true;
        return s;
    }

    /**
     * Ignores calls for a different session, repeated calls, and calls arriving once part 3 has
     * begun; otherwise restarts the closing pokeball at tick 0.
     */
    public void beginPart1(UUID sessionId) {
        if(!state.sessionId.equals(sessionId)) {
            return;
        }
        if(state.part1Started) {
            return;
        }
        if(state.isInOrPastPart3()) {
            return;
        }
        state.part1Started = true;
        state.closeOnlyMode = true;
        state.setPhase(GymLoadingScreenState.Phase.POKEBALL_CLOSE);
        state.phaseTicks = 0;
    }

    /**
     * Has no session check and always replaces both names and clears closeOnlyMode, but only
     * rewinds the animation when still in one of the two closing phases; in any other phase just
     * the text changes.
     */
    public void beginPart2(UUID leftId, String leftName, UUID rightId, String rightName) {
        state.closeOnlyMode = false;
        state.leftText = Component.literal(leftName);
        state.rightText = Component.literal(rightName);
        if(state.phase == GymLoadingScreenState.Phase.POKEBALL_CLOSE || state.phase == GymLoadingScreenState.Phase.POKEBALL_CLOSE_HOLD_BLACK) {
            state.setPhase(GymLoadingScreenState.Phase.NAMES_AND_WAIT);
            state.phaseTicks = 0;
            state.tickCount = 0;
            state.namesOffscreen = false;
            // Clearing initialized makes the next tick re-place both names offscreen, and that
            // tick skips the controllers.
            state.initialized = false;
            state.vsAlpha = 0.0F;
            state.previousVsAlpha = 0.0F;
            state.vsTargetAlpha = 0.0F;
            state.sentPart2ReadyAck = false;
            resetWaitingTextState(true);
        }
    }

    /**
     * Same session, repeat and part-3 guards as beginPart1; the arena title is replaced only by a
     * non-blank name, otherwise the constructor's title stays.
     */
    public void beginPart3(UUID sessionId, String arenaDisplayName) {
        if(!state.sessionId.equals(sessionId)) {
            return;
        }
        if(state.part3Started) {
            return;
        }
        if(state.isInOrPastPart3()) {
            return;
        }
        state.part3Started = true;
        if(arenaDisplayName != null && !arenaDisplayName.isBlank()) {
            state.arenaTitleText = Component.literal(arenaDisplayName);
        }
        state.closeOnlyMode = false;
        state.setPhase(GymLoadingScreenState.Phase.POKEBALL);
        state.phaseTicks = 0;
        // Marked initialized so the next tick does not spend itself on name placement.
        state.initialized = true;
        resetWaitingTextState(true);
    }

    @Override
    protected void init() {
        ensureStencilEnabled(Minecraft.getInstance());
        if(didFirstInit) {
            return;
        }
        didFirstInit = true;
        // A newly shown screen begins with the names phase unless it is already closing or in part
        // 3; this uses a plain field write rather than setPhase.
        if(state.phase != GymLoadingScreenState.Phase.POKEBALL_CLOSE && state.phase != GymLoadingScreenState.Phase.POKEBALL_CLOSE_HOLD_BLACK && !state.isInOrPastPart3()) {
            state.phase = GymLoadingScreenState.Phase.NAMES_AND_WAIT;
        }
        state.vsAlpha = 0.0F;
        state.vsTargetAlpha = 0.0F;
        // Passing false keeps the current loading line index and resets only the timing of the
        // waiting text.
        resetWaitingTextState(false);
        state.endTitleAlphaStable = 0.0F;
        state.endSubAlphaStable = 0.0F;
        state.endBattleAlphaStable = 0.0F;
    }

    /**
     * Recomputes slide speeds from the new width and rescales name positions proportionally.
     * Example: leftX -320 at width 800 is -0.4 of the width, becoming -400 at width 1000. The
     * oldWidth > 0 check avoids dividing by zero before any width has been set.
     */
    @Override
    public void resize(Minecraft mc, int newWidth, int newHeight) {
        int oldWidth = this.width;
        this.minecraft = mc;
        this.width = newWidth;
        this.height = newHeight;
        ensureStencilEnabled(mc);
        state.fastSpeedPx = width * GymLoadingScreenConfig.FAST_SPEED_FRAC;
        state.slowSpeedPx = width * GymLoadingScreenConfig.SLOW_SPEED_FRAC;
        if(state.initialized && oldWidth > 0) {
            float leftNorm = state.leftX / oldWidth;
            float rightNorm = state.rightX / oldWidth;
            state.leftX = leftNorm * width;
            state.rightX = rightNorm * width;
        }
    }

    /**
     * Both method names are looked up by reflection, so neither must exist at compile time; if
     * neither call succeeds, nothing is thrown.
     */
    private static void ensureStencilEnabled(Minecraft mc) {
        if(mc == null) {
            return;
        }
        Object renderTarget = mc.getMainRenderTarget();
        try {
            // Try the known method names for enabling the stencil buffer.
            renderTarget.getClass().getMethod("enableStencil").invoke(renderTarget);
        }
        catch(ReflectiveOperationException ignored) {
            try {
                renderTarget.getClass().getMethod("setStencilEnabled", boolean.class).invoke(renderTarget, true);
            }
            catch(ReflectiveOperationException ignored2) {
                // Best-effort: if the main render target can't be stencil-enabled, stencil cutouts may not work.
            }
        }
    }

    @Override
    public void tick() {
        // Counts every tick, including the placement tick that advances no phase.
        state.tickCount++;
        boolean didInitPlacementThisTick = doInitPlacementIfNeeded();

        // The tick that performs the initial name placement does not advance any phase.
        if(didInitPlacementThisTick && state.isPart2NamesPhase()) {
            recordTickTimestamp();
            return;
        }

        // Controllers are tried in part order; a true result ends the tick so later controllers do
        // not run in the same tick.
        if(part1.tick(state)) {
            recordTickTimestamp();
            return;
        }
        if(part2.tick(state, width, height, fontMetrics)) {
            recordTickTimestamp();
            return;
        }
        part3.tick(state, minecraft);
        recordTickTimestamp();
    }

    /**
     * Places the left name 0.4 widths off the left edge and the right name 0.4 widths off the
     * right edge. Example at width 1000: leftX -400, rightX 1400, fast speed 60 px per tick, slow
     * speed 5. The previous positions are copied so the first frame has nothing to blend from.
     */
    private boolean doInitPlacementIfNeeded() {
        if(state.initialized) {
            return false;
        }
        state.fastSpeedPx = width * GymLoadingScreenConfig.FAST_SPEED_FRAC;
        state.slowSpeedPx = width * GymLoadingScreenConfig.SLOW_SPEED_FRAC;
        state.leftX = -width * 0.4F;
        state.rightX = width * 1.4F;
        state.previousLeftX = state.leftX;
        state.previousRightX = state.rightX;
        state.initialized = true;
        return true;
    }

    /**
     * smoothFrameTick measures the time elapsed since this timestamp.
     */
    private void recordTickTimestamp() {
        state.lastTickNanos = System.nanoTime();
    }

    /**
     * Splits LOADING_ACTIVE_TICKS (40) into fade-in, hold and fade-out, with each fade at least
     * one tick. With fractions 0.18, 0.64 and 0.18, this gives 7, 26 and 7, which total 40, so
     * nothing is trimmed. The extra 40 hold ticks then make the hold 66. Any overflow is taken
     * only from the hold.
     */
    private void resetWaitingTextState(boolean resetLineIndex) {
        state.waitingFadeInTicks = Math.max(1, Math.round(GymLoadingScreenConfig.LOADING_ACTIVE_TICKS * GymLoadingScreenConfig.LOADING_TEXT_FADE_IN_FRAC));
        state.waitingHoldTicks = Math.max(0, Math.round(GymLoadingScreenConfig.LOADING_ACTIVE_TICKS * GymLoadingScreenConfig.LOADING_TEXT_HOLD_FRAC));
        state.waitingFadeOutTicks = Math.max(1, Math.round(GymLoadingScreenConfig.LOADING_ACTIVE_TICKS * GymLoadingScreenConfig.LOADING_TEXT_FADE_OUT_FRAC));
        int used = state.waitingFadeInTicks + state.waitingHoldTicks + state.waitingFadeOutTicks;
        if(used > GymLoadingScreenConfig.LOADING_ACTIVE_TICKS) {
            int overflow = used - GymLoadingScreenConfig.LOADING_ACTIVE_TICKS;
            state.waitingHoldTicks = Math.max(0, state.waitingHoldTicks - overflow);
        }
        state.waitingHoldTicks += GymLoadingScreenConfig.WAITING_TEXT_EXTRA_HOLD_TICKS;
        if(resetLineIndex) {
            state.loadingLineIndex = 0;
        }
        state.loadingCycleTick = 0;
        state.waitingTextPhase = GymLoadingScreenState.WaitingTextPhase.FADE_IN;
        state.waitingTextPhaseTicks = 0;
        state.waitingTextAlpha = 0.0F;
    }

    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        // The try/finally makes restoreAfterRender run on every early return below.
        ScreenUiState.resetUiState(gg);
        try {
            float frameTick = smoothFrameTick(partialTick);
            // Reset common global toggles first so no leaked state can affect text/card rendering.
            GL11.glDisable(GL11.GL_STENCIL_TEST);
            RenderSystem.colorMask(true, true, true, true);
            gg.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            float cx = width * 0.5F;
            float cy = height * 0.5F;

            // Phases are checked one after another, and each branch draws only its own renderer
            // and returns.
            if(state.phase == GymLoadingScreenState.Phase.WAITING_FOR_PART3) {
                gg.fill(0, 0, width, height, 0xFF000000);
                WaitingRenderer.render(gg, font, width, height, state.loadingCycleTick, state.loadingLineIndex, lerpFrame(state.previousWaitingTextAlpha, state.waitingTextAlpha, frameTick), frameTick);
                return;
            }

        if(state.phase == GymLoadingScreenState.Phase.POKEBALL_CLOSE) {
            // The same cutout renderer serves the closing pass, with true here, and the POKEBALL
            // pass, with false.
            PokeballCutoutRenderer.render(
                gg,
                width,
                height,
                smoothPokeballPhaseTicks(frameTick),
                true
            );
            return;
        }

            if(state.phase == GymLoadingScreenState.Phase.POKEBALL_CLOSE_HOLD_BLACK) {
                gg.fill(0, 0, width, height, 0xFF000000);
                return;
            }

            if(state.phase == GymLoadingScreenState.Phase.POKEBALL) {
                PokeballCutoutRenderer.render(
                gg,
                width,
                height,
                smoothPokeballPhaseTicks(frameTick),
                false
            );
                return;
            }

            if(state.isPart2NamesPhase()) {
                // Part 2 phases map one-to-one onto renderer slices; any other names-phase value
                // falls back to NAMES_AND_WAIT.
                Part2VersusRenderer.PhaseSlice slice = switch(state.phase) {
                    case NAMES_AND_WAIT -> Part2VersusRenderer.PhaseSlice.NAMES_AND_WAIT;
                    case SLASH_EXTEND -> Part2VersusRenderer.PhaseSlice.SLASH_EXTEND;
                    case SLASH_HOLD -> Part2VersusRenderer.PhaseSlice.SLASH_HOLD;
                    case SLASH_RETRACT -> Part2VersusRenderer.PhaseSlice.SLASH_RETRACT;
                    default -> Part2VersusRenderer.PhaseSlice.NAMES_AND_WAIT;
                };
                Part2VersusRenderer.render(
                gg,
                font,
                width,
                height,
                frameTick,
                cx,
                cy,
                state.leftText,
                state.rightText,
                VS_TEXT,
                renderLeftX(frameTick),
                renderRightX(frameTick),
                lerpFrame(state.previousVsAlpha, state.vsAlpha, frameTick),
                state.phaseTicks,
                slice
            );
                return;
            }

            // Every phase not handled above draws the end card; unmapped phases render as
            // END_TITLE_POP.
            EndCardRenderer.Phase phase = switch(state.phase) {
                case END_TITLE_POP -> EndCardRenderer.Phase.END_TITLE_POP;
                case END_BAR_GROW -> EndCardRenderer.Phase.END_BAR_GROW;
                case END_BATTLE_IN -> EndCardRenderer.Phase.END_BATTLE_IN;
                case END_HOLD -> EndCardRenderer.Phase.END_HOLD;
                case END_OUTRO -> EndCardRenderer.Phase.END_OUTRO;
                case END_BAR_OUTRO -> EndCardRenderer.Phase.END_BAR_OUTRO;
                default -> EndCardRenderer.Phase.END_TITLE_POP;
            };
        EndCardRenderer.render(
            gg,
            font,
            width,
            height,
            frameTick,
            phase,
            state.phaseTicks,
            state.arenaTitleText,
            state.arenaSubtitleText,
            lerpFrame(state.previousEndTitleAlphaStable, state.endTitleAlphaStable, frameTick),
            lerpFrame(state.previousEndSubAlphaStable, state.endSubAlphaStable, frameTick),
            lerpFrame(state.previousEndBattleAlphaStable, state.endBattleAlphaStable, frameTick)
        );
        }
        finally {
            ScreenUiState.restoreAfterRender(gg);
        }
    }

    /**
     * 50,000,000 ns is one 20 Hz tick. The larger of the game's partial tick and the real elapsed
     * fraction is used, capped at 1. Example: 25 ms after the last tick gives 0.5.
     */
    private float smoothFrameTick(float partialTick) {
        float realtimePartial = (System.nanoTime() - state.lastTickNanos) / 50_000_000.0F;
        return Mth.clamp(Math.max(partialTick, realtimePartial), 0.0F, 1.0F);
    }

    /**
     * Positions blend between ticks only while names are on screen during part 2; otherwise the
     * raw position is returned, so a jump offscreen is not drawn as a slide.
     */
    private float renderLeftX(float frameTick) {
        if(state.isPart2NamesPhase() && !state.namesOffscreen) {
            return lerpFrame(state.previousLeftX, state.leftX, frameTick);
        }
        return state.leftX;
    }

    private float renderRightX(float frameTick) {
        if(state.isPart2NamesPhase() && !state.namesOffscreen) {
            return lerpFrame(state.previousRightX, state.rightX, frameTick);
        }
        return state.rightX;
    }

    private static float lerpFrame(float previous, float current, float frameTick) {
        return Mth.lerp(Mth.clamp(frameTick, 0.0F, 1.0F), previous, current);
    }

    /**
     * Adds the frame fraction to the whole phase ticks and caps the result at
     * POKEBALL_DURATION_TICKS (60). For example, tick 59 plus 0.7 gives 59.7, while tick 60 stays
     * at 60.
     */
    private float smoothPokeballPhaseTicks(float frameTick) {
        return Mth.clamp(state.phaseTicks + Mth.clamp(frameTick, 0.0F, 1.0F), 0.0F, GymLoadingScreenConfig.POKEBALL_DURATION_TICKS);
    }
}
