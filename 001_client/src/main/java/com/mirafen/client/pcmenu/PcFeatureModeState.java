/*
 * Which tool set the PC overlay shows: the sort bar or the pasture panels. Leaving pasture mode
 * drops any half-built pair and ends a running pair assist with its result page; entering it
 * closes the release popup and range typing of the sort bar.
 */
package com.mirafen.client.pcmenu;

import com.mirafen.client.pasture.PasturePairAssistSession;
import com.mirafen.client.pasture.PasturePairSelectionManager;

public final class PcFeatureModeState {

    private static boolean pastureMode = false;

    private PcFeatureModeState() {
    }

    public static boolean isPastureMode() {
        return pastureMode;
    }

    public static boolean isPcSortMode() {
        return !pastureMode;
    }

    public static void setPastureMode() {
        pastureMode = true;
        PcManagerState.cancelRangeEditing();
        PcManagerState.setConfirmingRelease(false);
    }

    public static void setPcSortMode() {
        pastureMode = false;
        PasturePairSelectionManager.clearBuildingOnly();
        PasturePairAssistSession.clear(true);
    }
}
