/* Stand-in for Cobblemon's com.cobblemon.mod.common.client.gui.pc.StorageWidget (not served here): the PC screen's box view and selection. */
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.storage.ClientPC;

public class StorageWidget {
    private final ClientPC pc;
    private int box;
    private PCPosition selectedPosition;

    public StorageWidget(ClientPC pc) {
        this.pc = pc;
    }

    public int getBox() {
        return box;
    }

    /** Paging past either end wraps around, as the PC's arrows do. */
    public void setBox(int value) {
        int count = pc.getBoxes().size();
        box = value >= count ? 0 : value < 0 ? count - 1 : value;
    }

    public PCPosition getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(PCPosition position) {
        selectedPosition = position;
    }

    public void resetSelected() {
        selectedPosition = null;
    }
}
