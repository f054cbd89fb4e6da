/*
 * Runs the Part 3 outro on the client as a fixed chain of timed phases: Pokéball, END title pop,
 * bar grow, battle text in, hold, outro and bar outro. Each phase advances when phaseTicks reaches
 * its config duration. After every handled tick, the END card's title, subtitle and battle alphas
 * are worked out again from the phase and phaseTicks, and the previous values are kept for
 * interpolation. When the bar outro ends, the screen is closed and a Part 3 finished payload
 * carrying the session id is sent.
 */
package com.nortevan.cobblemoncinematics.client.screen.controller;

import com.nortevan.cobblemoncinematics.client.screen.GymLoadingScreenConfig;
import com.nortevan.cobblemoncinematics.client.screen.state.GymLoadingScreenState;
import com.nortevan.cobblemoncinematics.client.screen.util.Easings;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.loading.C2SLoadingScreenPart3FinishedPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

/**
 * Part 3: Pokéball -> END card -> close GUI.
 */
public final class Part3Controller {
    /**
     * Returns false for any phase outside Part 3, and in that case the alphas are left untouched.
     */
    public boolean tick(GymLoadingScreenState state, Minecraft minecraft) {
        boolean handled = switch (state.phase) {
            case POKEBALL -> {
                state.phaseTicks++;
                if (state.phaseTicks >= GymLoadingScreenConfig.POKEBALL_DURATION_TICKS) {
                    state.setPhase(GymLoadingScreenState.Phase.END_TITLE_POP);
                }
                yield true;
            }

            case END_TITLE_POP -> {
                state.phaseTicks++;
                if (state.phaseTicks >= GymLoadingScreenConfig.END_TITLE_POP_TICKS) {
                    state.setPhase(GymLoadingScreenState.Phase.END_BAR_GROW);
                }
                yield true;
            }

            case END_BAR_GROW -> {
                state.phaseTicks++;
                if (state.phaseTicks >= GymLoadingScreenConfig.END_BAR_GROW_TICKS) {
                    state.setPhase(GymLoadingScreenState.Phase.END_BATTLE_IN);
                }
                yield true;
            }

            case END_BATTLE_IN -> {
                state.phaseTicks++;
                if (state.phaseTicks >= GymLoadingScreenConfig.END_BATTLE_IN_TICKS) {
                    state.setPhase(GymLoadingScreenState.Phase.END_HOLD);
                }
                yield true;
            }

            case END_HOLD -> {
                state.phaseTicks++;
                if (state.phaseTicks >= GymLoadingScreenConfig.END_HOLD_TICKS) {
                    state.setPhase(GymLoadingScreenState.Phase.END_OUTRO);
                }
                yield true;
            }

            case END_OUTRO -> {
                state.phaseTicks++;
                if (state.phaseTicks >= GymLoadingScreenConfig.END_OUTRO_TICKS) {
                    state.setPhase(GymLoadingScreenState.Phase.END_BAR_OUTRO);
                }
                yield true;
            }

            case END_BAR_OUTRO -> {
                state.phaseTicks++;
                if (state.phaseTicks >= GymLoadingScreenConfig.END_BAR_OUTRO_TICKS) {
                    // END_BAR_OUTRO has no next phase. The screen is closed before the payload is
                    // sent, and with a null Minecraft neither happens while phaseTicks keeps
                    // counting.
                    if (minecraft != null) {
                        minecraft.setScreen(null);
                        // LOADING SCREEN closed on the client => ACK to the server
                        ModNetworking.sendToServer(new C2SLoadingScreenPart3FinishedPayload(state.sessionId));
                    }
                }
                yield true;
            }

            default -> false;
        };
        // The alphas are computed after any phase change, so a phase entered on this tick is
        // reflected in the same tick's alphas.
        if (handled) {
            updateEndCardStableAlphas(state);
        }
        return handled;
    }

    // ================================================================
    //  END CARD alpha driver
    // ================================================================
    private static void updateEndCardStableAlphas(GymLoadingScreenState state) {
        // Ensure END card is fully OFF immediately during bar outro.
        if (state.phase == GymLoadingScreenState.Phase.END_BAR_OUTRO) {
            // The previous values are zeroed as well, so interpolation cannot fade out from a
            // visible card.
            state.previousEndTitleAlphaStable = 0f;
            state.previousEndSubAlphaStable = 0f;
            state.previousEndBattleAlphaStable = 0f;

            state.endTitleAlphaStable = 0f;
            state.endSubAlphaStable = 0f;
            state.endBattleAlphaStable = 0f;
            return;
        }

        // Snapshot previous (for partialTick-smoothing)
        state.previousEndTitleAlphaStable = state.endTitleAlphaStable;
        state.previousEndSubAlphaStable = state.endSubAlphaStable;
        state.previousEndBattleAlphaStable = state.endBattleAlphaStable;

        // Defaults hidden
        float titleA = 0f, subA = 0f, battleA = 0f;

        switch (state.phase) {
            case END_TITLE_POP -> {
                // t reaches 1 at 10 ticks, and the 1.2 factor makes the alpha full at about 8.3
                // ticks. For example, tick 5 gives 0.5 × 1.2 = 0.6.
                float t = Mth.clamp(state.phaseTicks / 10.0f, 0f, 1f);
                float a = Mth.clamp(t * 1.20f, 0f, 1f);
                titleA = a;
                subA = a;
                battleA = 0f;
            }

            case END_BAR_GROW -> {
                titleA = 1f;
                subA = 1f;
                battleA = 0f;
            }

            case END_BATTLE_IN -> {
                titleA = 1f;
                subA = 1f;

                // The battle text fades in over 12 ticks with smooth01 easing; at tick 6, t is
                // 0.5.
                float t = Mth.clamp(state.phaseTicks / 12.0f, 0f, 1f);
                battleA = Easings.smooth01(t);
            }

            case END_HOLD -> {
                titleA = 1f;
                subA = 1f;
                battleA = 1f;
            }

            case END_OUTRO -> {
                // All three alphas fade from 1 to 0 over 18 ticks with eased timing.
                float t = Mth.clamp(state.phaseTicks / 18.0f, 0f, 1f);
                float e = Easings.smooth01(t);
                float a = 1f - e;

                titleA = a;
                subA = a;
                battleA = a;
            }

            // This covers POKEBALL, so the card stays hidden until the title pop.
            default -> {
                titleA = 0f;
                subA = 0f;
                battleA = 0f;
            }
        }

        state.endTitleAlphaStable = titleA;
        state.endSubAlphaStable = subA;
        state.endBattleAlphaStable = battleA;
    }
}
