/*
 * Finds the zero-based index of the box the PC screen is showing, kept inside the PC's boxes so a
 * stale or out-of-range widget value never yields a box that does not exist.
 */
package com.mirafen.client.pcmenu;

import com.cobblemon.mod.common.client.gui.pc.PCGUI;

public final class PcCurrentBoxResolver {

    private PcCurrentBoxResolver() {
    }

    public static int currentViewedBoxIndex(PCGUI pcGui) {
        int boxCount = pcGui.getPc().getBoxes().size();
        int box = pcGui.getStorage().getBox();
        return Math.max(0, Math.min(box, boxCount - 1));
    }
}
