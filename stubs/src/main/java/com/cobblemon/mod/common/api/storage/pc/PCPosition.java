/* Stand-in for Cobblemon's com.cobblemon.mod.common.api.storage.pc.PCPosition (not served here): a box and slot, a Kotlin data class. */
package com.cobblemon.mod.common.api.storage.pc;

public final class PCPosition {
    private final int box;
    private final int slot;

    public PCPosition(int box, int slot) {
        this.box = box;
        this.slot = slot;
    }

    public int getBox() {
        return box;
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PCPosition position && box == position.box && slot == position.slot;
    }

    @Override
    public int hashCode() {
        return 31 * box + slot;
    }

    @Override
    public String toString() {
        return "PCPosition(box=" + box + ", slot=" + slot + ")";
    }
}
