package com.nortevan.cobblemoncinematics.client.screen.controller;

import com.nortevan.cobblemoncinematics.client.screen.GymLoadingScreenConfig;
import com.nortevan.cobblemoncinematics.client.screen.state.GymLoadingScreenState;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.loading.C2SLoadingScreenPart1FinishedPayload;

/**
 * Part 1: Pokéball close, then hold on black.
 * Only advances state; does not render anything.
 */
public final class Part1Controller {
    /**
     * @return true if this part handled the tick.
     */
    public boolean tick(GymLoadingScreenState state) {
        switch (state.phase) {
            case POKEBALL_CLOSE -> {
                state.phaseTicks++;
                if (state.phaseTicks >= GymLoadingScreenConfig.POKEBALL_DURATION_TICKS) {
                    state.setPhase(GymLoadingScreenState.Phase.POKEBALL_CLOSE_HOLD_BLACK);

                    // End of Part 1: notify the server.
                    ModNetworking.sendToServer(new C2SLoadingScreenPart1FinishedPayload(state.sessionId));
                }
                return true;
            }
            case POKEBALL_CLOSE_HOLD_BLACK -> {
                return true;
            }
            default -> {
                return false;
            }
        }
    }
}
