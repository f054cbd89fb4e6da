/*
 * The sort bar's own state: whether the overlay is shown, multi-select, the release popup, the
 * one-based box range with its typing buffer, and the current sort options. Typing goes into a
 * buffer for one field at a time, and moving to the other field commits it; commit checks the
 * number against the PC's box count, cancel drops it. A start past the end pulls the end along,
 * and an end before the start pulls the start.
 */
package com.mirafen.client.pcmenu;

import com.mirafen.client.pcsort.PcBaseSortMode;
import com.mirafen.client.pcsort.PcSortFilter;
import com.mirafen.client.pcsort.PcSortOptions;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;

import net.minecraft.class_310;

public final class PcManagerState {

    private static final int MAX_RANGE_DIGITS = 3;

    private static final int EDIT_NONE = 0;
    private static final int EDIT_START = 1;
    private static final int EDIT_END = 2;

    private static boolean visible = false;
    private static boolean multiSelectEnabled = false;
    private static boolean confirmingRelease = false;

    private static int startBox = 1;
    private static int endBox = 1;
    private static int editing = EDIT_NONE;
    private static final StringBuilder rangeInput = new StringBuilder();

    private static PcSortOptions sortOptions = new PcSortOptions();

    private PcManagerState() {
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void setVisible(boolean value) {
        visible = value;
    }

    public static boolean isMultiSelectEnabled() {
        return multiSelectEnabled;
    }

    public static void toggleMultiSelect() {
        multiSelectEnabled = !multiSelectEnabled;
    }

    public static boolean isConfirmingRelease() {
        return confirmingRelease;
    }

    public static void setConfirmingRelease(boolean value) {
        confirmingRelease = value;
    }

    public static int getStartBox() {
        return startBox;
    }

    public static int getEndBox() {
        return endBox;
    }

    public static boolean isEditingRange() {
        return editing != EDIT_NONE;
    }

    public static boolean isEditingStartBox() {
        return editing == EDIT_START;
    }

    public static boolean isEditingEndBox() {
        return editing == EDIT_END;
    }

    public static void beginEditingStartBox() {
        beginEditing(EDIT_START);
    }

    public static void beginEditingEndBox() {
        beginEditing(EDIT_END);
    }

    /**
     * The typed digits, or "_" while nothing has been typed yet.
     */
    public static String getRangeInputDisplay() {
        return rangeInput.length() == 0 ? "_" : rangeInput.toString();
    }

    /**
     * Consumes every character while a field is being edited; only digits are kept, up to three.
     */
    public static boolean typeRangeDigit(char character) {
        if (!isEditingRange()) {
            return false;
        }

        if (Character.isDigit(character) && rangeInput.length() < MAX_RANGE_DIGITS) {
            rangeInput.append(character);
        }
        return true;
    }

    public static boolean backspaceRangeInput() {
        if (rangeInput.length() > 0) {
            rangeInput.setLength(rangeInput.length() - 1);
        }
        return true;
    }

    public static boolean clearRangeInput() {
        rangeInput.setLength(0);
        return true;
    }

    /**
     * Ends typing and stores the number. An empty buffer keeps the old value; a number outside 1
     * to totalBoxes is refused with "Invalid range" and the old value stays.
     */
    public static boolean commitRangeEditing(int totalBoxes) {
        if (!isEditingRange()) {
            return false;
        }

        int field = editing;
        String typed = rangeInput.toString();
        editing = EDIT_NONE;
        rangeInput.setLength(0);

        if (typed.isEmpty()) {
            return true;
        }

        int value = Integer.parseInt(typed);
        if (value < 1 || value > totalBoxes) {
            PcSortStatus.error("Invalid range");
            return true;
        }

        if (field == EDIT_START) {
            startBox = value;
            endBox = Math.max(endBox, value);
        } else {
            endBox = value;
            startBox = Math.min(startBox, value);
        }
        PcSortStatus.info("Range " + startBox + " to " + endBox);
        return true;
    }

    public static boolean cancelRangeEditing() {
        boolean wasEditing = isEditingRange();
        editing = EDIT_NONE;
        rangeInput.setLength(0);
        return wasEditing;
    }

    public static PcSortOptions getSortOptions() {
        return sortOptions;
    }

    public static PcBaseSortMode getBaseSortMode() {
        return sortOptions.baseSortMode();
    }

    public static int getBaseSortModeIndex() {
        return sortOptions.baseSortMode().ordinal();
    }

    public static String[] getBaseSortModeNames() {
        PcBaseSortMode[] modes = PcBaseSortMode.values();
        String[] names = new String[modes.length];
        for (int i = 0; i < modes.length; i++) {
            names[i] = modes[i].name();
        }
        return names;
    }

    public static void setBaseSortModeIndex(int index) {
        PcBaseSortMode[] modes = PcBaseSortMode.values();
        if (index >= 0 && index < modes.length) {
            sortOptions = sortOptions.withBaseSortMode(modes[index]);
        }
    }

    /**
     * One-based place of the filter in the priority order, 0 when it is off.
     */
    public static int getSortFilterPriority(PcSortFilter filter) {
        return sortOptions.filterPriority().indexOf(filter) + 1;
    }

    public static void toggleShinyFirst() {
        toggleFilter(PcSortFilter.SHINY);
    }

    public static void toggleLegendaryFirst() {
        toggleFilter(PcSortFilter.LEGENDARY);
    }

    public static void toggleMythicalFirst() {
        toggleFilter(PcSortFilter.MYTHICAL);
    }

    public static void toggleUltraBeastFirst() {
        toggleFilter(PcSortFilter.ULTRA_BEAST);
    }

    private static void toggleFilter(PcSortFilter filter) {
        sortOptions = sortOptions.toggleFilter(filter);
    }

    private static void beginEditing(int field) {
        // The field being left keeps its typed number, as Enter would.
        if (rangeInput.length() > 0 && class_310.method_1551().field_1755 instanceof PCGUI pcGui) {
            commitRangeEditing(pcGui.getPc().getBoxes().size());
        }
        editing = field;
        rangeInput.setLength(0);
    }
}
