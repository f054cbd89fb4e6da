/*
 * The categories a sort can put first. The menu lists them in declaration order, and every
 * category except SHINY is a rare one, which the comparator groups with shinies.
 */
package com.mirafen.client.pcsort;

public enum PcSortFilter {
    SHINY,
    LEGENDARY,
    MYTHICAL,
    ULTRA_BEAST;

    public boolean isRareCategory() {
        return this != SHINY;
    }

    /**
     * Menu rows 0 to 3 follow the declaration order; any other index gives null.
     */
    public static PcSortFilter fromMenuIndex(int index) {
        PcSortFilter[] values = values();
        return index >= 0 && index < values.length ? values[index] : null;
    }
}
