/*
 * Draws a tool overlay around the Cobblemon PC screen and turns mouse and key input on it into
 * calls on the PC manager, sort, selection, move and pasture state classes. render runs every
 * frame. It syncs search and sort status, draws the mode switch, and then draws either the three
 * pasture panels or the sort bar with its optional release popup and sort menu. handleClick tests
 * the same rectangles in matching order of precedence. Every geometry helper is recomputed from
 * the window size and uiScale on each call, so drawing and hit testing must keep identical
 * numbers. Beyond the two static menu flags, state lives in the called state classes.
 */
package com.mirafen.client.pcmenu;

import com.mirafen.client.PcOtOverlayRenderer;
import com.mirafen.client.pasture.PastureModeState;
import com.mirafen.client.pasture.PasturePairAssistSession;
import com.mirafen.client.pasture.PasturePairFilterState;
import com.mirafen.client.pasture.PasturePairQueue;
import com.mirafen.client.pcsearch.PcBuiltInSearchSync;
import com.mirafen.client.pcsearch.PcSearchSession;
import com.mirafen.client.pcsort.PcRangeSorter;
import com.mirafen.client.pcsort.PcSortExecutor;
import com.mirafen.client.pcsort.PcSortFilter;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/**
 * Holds only static members, so one layout and one pair of menu flags is shared by every PC screen
 * that calls in. The private constructor below prevents instances.
 */
public final class PcManagerOverlay {
    /**
     * Assumed PC screen size in scaled pixels. PC_HEIGHT places the bar below a vertically
     * centered PC, while PC_WIDTH (plus 5) is the right limit for the sort menu in bar-local
     * units.
     */
    private static final int PC_WIDTH = 349;
    private static final int PC_HEIGHT = 205;


    /**
     * Unscaled bar size. Every section, button and menu coordinate is expressed in this 356 × 96
     * space and is multiplied by uiScale only when converted to screen pixels.
     */
    private static final int BASE_BAR_WIDTH = 356;
    private static final int BASE_BAR_HEIGHT = 96;
    /**
     * Gap kept between the PC bottom and the bar, and also the minimum gap kept between the bar
     * and the window bottom.
     */
    private static final int BAR_MARGIN = 6;

    private static final class_2960 MAIN_PANEL_TEXTURE = class_2960.method_60655("mirafen", "textures/gui/pc_manager/main_panel.png");
    /**
     * Source pixel size of the panel image, exactly four times the bar (1424 = 356 × 4, 384 = 96 ×
     * 4). drawMainPanelTexture therefore scales it by 0.25 on both axes.
     */
    private static final int MAIN_PANEL_TEXTURE_WIDTH = 1424;
    private static final int MAIN_PANEL_TEXTURE_HEIGHT = 384;
    private static final float MAIN_PANEL_ALPHA = 0.80F;

    /**
     * Unscaled popup size. drawConfirmPopup and handleConfirmClick both derive the popup position
     * from it, and the Cancel and Confirm buttons at x 34 and 122 (each 64 wide) leave 34 units on
     * both sides of the 220 width.
     */
    private static final int CONFIRM_WIDTH = 220;
    private static final int CONFIRM_HEIGHT = 88;

    private static final float TITLE_SCALE = 0.74F;
    private static final float BODY_SCALE = 0.72F;
    private static final float SMALL_SCALE = 0.62F;
    private static final float BUTTON_SCALE = 0.68F;

    /**
     * Sort menu layout read by drawSortMenu, sortMenuBaseOptionAt, sortMenuFilterOptionAt and
     * sortMenuFilterStartY. Drawn rows and clickable rows stay aligned only because all of them
     * read these constants. Rows step by ITEM_HEIGHT + ROW_GAP = 17 units.
     */
    private static final int SORT_MENU_WIDTH = 190;
    private static final int SORT_MENU_HEIGHT = 192;
    private static final int SORT_MENU_ITEM_HEIGHT = 15;
    private static final int SORT_MENU_HEADER_HEIGHT = 9;
    private static final int SORT_MENU_PADDING = 8;
    private static final int SORT_MENU_SECTION_GAP = 4;
    private static final int SORT_MENU_ROW_GAP = 2;
    private static final int SORT_MENU_ROW_X_PADDING = 14;
    private static final int SORT_MENU_BASE_START_Y = 32;

    /**
     * Number of filter rows. Indices 0 to 3 must match the cases in toggleFilterOption,
     * filterEnabled, filterLabel and drawFilterIconOrText, which do nothing or return false for
     * any other index.
     */
    private static final int FILTER_OPTION_COUNT = 4;
    /**
     * Source pixel sizes of the filter textures. They are passed as the texture size so the whole
     * image is scaled to the row or menu size.
     */
    private static final int FILTER_PANEL_TEXTURE_SIZE = 1254;
    private static final int FILTER_ROW_TEXTURE_WIDTH = 1796;
    private static final int FILTER_ROW_TEXTURE_HEIGHT = 204;

    private static final int SHINY_ICON_TEXTURE_WIDTH = 676;
    private static final int SHINY_ICON_TEXTURE_HEIGHT = 510;
    private static final int LEGENDARY_ICON_TEXTURE_WIDTH = 589;
    private static final int LEGENDARY_ICON_TEXTURE_HEIGHT = 445;
    private static final int MYTHICAL_ICON_TEXTURE_WIDTH = 606;
    private static final int MYTHICAL_ICON_TEXTURE_HEIGHT = 767;
    private static final int ROW_ICON_SIZE = 9;
    /**
     * Width reserved for the icon column in menu rows (14 + 14 = 28). Labels start 6 units past
     * it.
     */
    private static final int ROW_ICON_BOX_WIDTH = SORT_MENU_ROW_X_PADDING + 14;
    private static final float FILTER_MENU_ALPHA = 0.74F;
    private static final float FILTER_ROW_ALPHA = 0.76F;
    private static final float FILTER_ROW_INACTIVE_ALPHA = 0.68F;

    private static final class_2960 FILTER_MENU_PANEL_TEXTURE = class_2960.method_60655("mirafen", "textures/gui/filter_ui/panel_sort_by.png");
    private static final class_2960 FILTER_ROW_TEXTURE = class_2960.method_60655("mirafen", "textures/gui/filter_ui/filter_row.png");
    private static final class_2960 FILTER_ICON_SHINY = class_2960.method_60655("mirafen", "textures/gui/filter_ui/filter_icon_shiny.png");
    private static final class_2960 FILTER_ICON_LEGENDARY = class_2960.method_60655("mirafen", "textures/gui/filter_ui/filter_icon_legendary.png");
    private static final class_2960 FILTER_ICON_MYTHICAL = class_2960.method_60655("mirafen", "textures/gui/filter_ui/filter_icon_mythical.png");

    private static final class_2960 MAIN_WIDGET_BLANK_ROW = class_2960.method_60655("mirafen", "textures/gui/pc_manager/widgets/blank_row.png");
    private static final class_2960 MAIN_WIDGET_BLANK_ROW_HALF = class_2960.method_60655("mirafen", "textures/gui/pc_manager/widgets/blank_row_half_width.png");
    private static final class_2960 MAIN_WIDGET_CLEAR_ICON = class_2960.method_60655("mirafen", "textures/gui/pc_manager/widgets/clear_icon.png");
    private static final class_2960 MAIN_WIDGET_MOVE_ICON = class_2960.method_60655("mirafen", "textures/gui/pc_manager/widgets/move_icon.png");
    private static final class_2960 MAIN_WIDGET_PLACE_ICON = class_2960.method_60655("mirafen", "textures/gui/pc_manager/widgets/place_icon.png");
    private static final class_2960 MAIN_WIDGET_RELEASE_ICON = class_2960.method_60655("mirafen", "textures/gui/pc_manager/widgets/release_icon.png");
    private static final class_2960 MAIN_WIDGET_SORT_RANGE_ICON = class_2960.method_60655("mirafen", "textures/gui/pc_manager/widgets/sort_range_icon.png");
    private static final class_2960 MAIN_WIDGET_DROPDOWN_ARROW = class_2960.method_60655("mirafen", "textures/gui/pc_manager/widgets/dropdown_arrow.png");

    private static final int MAIN_WIDGET_BLANK_ROW_TEXTURE_WIDTH = 1954;
    private static final int MAIN_WIDGET_BLANK_ROW_TEXTURE_HEIGHT = 227;
    private static final int MAIN_WIDGET_BLANK_ROW_HALF_TEXTURE_WIDTH = 1082;
    private static final int MAIN_WIDGET_BLANK_ROW_HALF_TEXTURE_HEIGHT = 223;
    private static final int MAIN_WIDGET_CLEAR_ICON_TEXTURE_WIDTH = 308;
    private static final int MAIN_WIDGET_CLEAR_ICON_TEXTURE_HEIGHT = 308;
    private static final int MAIN_WIDGET_MOVE_ICON_TEXTURE_WIDTH = 464;
    private static final int MAIN_WIDGET_MOVE_ICON_TEXTURE_HEIGHT = 627;
    private static final int MAIN_WIDGET_PLACE_ICON_TEXTURE_WIDTH = 423;
    private static final int MAIN_WIDGET_PLACE_ICON_TEXTURE_HEIGHT = 517;
    private static final int MAIN_WIDGET_RELEASE_ICON_TEXTURE_WIDTH = 680;
    private static final int MAIN_WIDGET_RELEASE_ICON_TEXTURE_HEIGHT = 786;
    private static final int MAIN_WIDGET_SORT_RANGE_ICON_TEXTURE_WIDTH = 364;
    private static final int MAIN_WIDGET_SORT_RANGE_ICON_TEXTURE_HEIGHT = 438;
    private static final int MAIN_WIDGET_DROPDOWN_ARROW_TEXTURE_WIDTH = 333;
    private static final int MAIN_WIDGET_DROPDOWN_ARROW_TEXTURE_HEIGHT = 242;


    private static final class_2960 PASTURE_MODE_PANEL_TEXTURE = class_2960.method_60655("mirafen", "textures/gui/pasture/components/pasture_mode_panel.png");
    private static final int PASTURE_MODE_PANEL_TEXTURE_WIDTH = 512;
    private static final int PASTURE_MODE_PANEL_TEXTURE_HEIGHT = 420;
    private static final class_2960 PASTURE_MODE_SWITCH_PANEL_TEXTURE = class_2960.method_60655("mirafen", "textures/gui/pasture/components/mode_switch_panel.png");
    private static final class_2960 PASTURE_PAIR_TOOLS_PANEL_TEXTURE = class_2960.method_60655("mirafen", "textures/gui/pasture/components/pair_tools_panel.png");
    private static final int PASTURE_MODE_SWITCH_PANEL_TEXTURE_WIDTH = 360;
    private static final int PASTURE_MODE_SWITCH_PANEL_TEXTURE_HEIGHT = 230;
    private static final int PASTURE_PAIR_TOOLS_PANEL_TEXTURE_WIDTH = 360;
    private static final int PASTURE_PAIR_TOOLS_PANEL_TEXTURE_HEIGHT = 240;
    /**
     * Unscaled pasture panel sizes. The bounds helpers multiply them by uiScale for screen
     * placement, while the draw and click code use them as they are, in panel-local space.
     */
    private static final int PASTURE_PANEL_WIDTH = 146;
    private static final int PASTURE_PANEL_HEIGHT = 125;
    private static final int PASTURE_PAIR_PANEL_WIDTH = 142;
    private static final int PASTURE_PAIR_PANEL_HEIGHT = 72;
    private static final int PASTURE_FILTER_PANEL_WIDTH = 136;
    private static final int PASTURE_FILTER_PANEL_HEIGHT = 56;
    private static final int PASTURE_TOGGLE_WIDTH = 92;
    private static final int PASTURE_TOGGLE_HEIGHT = 19;
    private static final float PASTURE_PANEL_ALPHA = 0.86F;
    /**
     * Mode switch geometry: two buttons 21 high, 6 apart, starting at local (5, 6), inside a frame
     * 10 wider and 12 taller than the stack, giving 136 × 60 unscaled.
     */
    private static final int MODE_SWITCH_WIDTH = 126;
    private static final int MODE_SWITCH_BUTTON_HEIGHT = 21;
    private static final int MODE_SWITCH_GAP = 6;

    /**
     * Whether the base-sort dropdown is open. The sort box sets it; most other bar clicks, Escape,
     * mode switches and pasture panel clicks clear it.
     */
    private static boolean sortMenuOpen = false;
    /**
     * Whether the pasture filter panel is shown. It is toggled from the Pair Option row and reset
     * on every mode switch. Only while it is true is the filter panel drawn or hit tested.
     */
    private static boolean pasturePairOptionsOpen = false;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_MAIN_BAR = 1;
    private static final int DRAG_PASTURE_UI = 2;


    private static int dragTarget = DRAG_NONE;
    private static double dragMouseStartX = 0.0D;
    private static double dragMouseStartY = 0.0D;
    private static int dragMainStartOffsetX = 0;
    private static int dragMainStartOffsetY = 0;
    private static int dragPastureStartOffsetX = 0;
    private static int dragPastureStartOffsetY = 0;

    private static int mainBarOffsetX = 0;
    private static int mainBarOffsetY = 0;
    private static int pastureUiOffsetX = 0;
    private static int pastureUiOffsetY = 0;

    private PcManagerOverlay() {
    }

    /**
     * Called once per frame with the PC screen and mouse position in screen pixels. The mode
     * switch is drawn first, in every mode.
     */
    public static void render(PCGUI pcGui, class_332 context, int mouseX, int mouseY) {
        // Each call marks the manager visible, so a visibility flag cleared elsewhere is restored
        // on the next frame.
        if (!PcManagerState.isVisible()) {
            PcManagerState.setVisible(true);
        }

        // State is advanced before any drawing, so the status text and search results drawn in
        // this frame reflect the executor and search session as they are now.
        PcBuiltInSearchSync.sync(pcGui);
        PcSortStatus.tick(PcSortExecutor.isRunning());
        PcSearchSession.tick(pcGui.getPc());

        drawModeSwitchPanel(context, mouseX, mouseY);

        // Pasture mode returns early, so the release popup and the sort bar are never drawn there;
        // the centered side panel occupies the bar's row. The retained info panel is drawn at the
        // end of both branches.
        if (PcFeatureModeState.isPastureMode()) {
            drawPastureSidePanel(context, mouseX, mouseY);
            drawPasturePairPanel(context, mouseX, mouseY);
            if (pasturePairOptionsOpen) {
                drawPastureFilterPanel(context, mouseX, mouseY);
            }
            PcOtOverlayRenderer.renderRetainedInfoPanel(context);
            return;
        }

        // The popup is drawn before the bar but translates with a larger depth value (1300 against
        // the bar's 1200).
        if (PcManagerState.isConfirmingRelease()) {
            drawConfirmPopup(context, mouseX, mouseY);
        }
        drawBottomBar(context, mouseX, mouseY);

        PcOtOverlayRenderer.renderRetainedInfoPanel(context);
    }

    /**
     * Returns true when the overlay consumes the click, so the PC does not also handle it. The
     * mode switch is tested first in every mode. After it come either the pasture panels or, in
     * sort mode, the release popup, the sort menu and the bar controls.
     */
    public static boolean handleClick(PCGUI pcGui, double mouseX, double mouseY, int button) {
        if (handleModeSwitchClick(mouseX, mouseY)) return true;

        if (PcFeatureModeState.isPastureMode()) {
            // The filter panel, drawn last, is tested first, then the pair panel, then the side
            // panel. Only one panel acts on any click.
            if (pasturePairOptionsOpen && handlePastureFilterPanelClick(mouseX, mouseY)) return true;
            if (handlePasturePairPanelClick(mouseX, mouseY)) return true;
            if (handlePastureSidePanelClick(mouseX, mouseY)) return true;
            // Clicks outside the pasture panels go to the PC.
            return false;
        }

        // While the release popup is shown, every click is consumed wherever it lands, so the bar
        // and the PC ignore clicks until the popup state changes.
        if (PcManagerState.isConfirmingRelease()) {
            handleConfirmClick(mouseX, mouseY);
            return true;
        }

        // Screen coordinates become unscaled bar-local ones. For example, with the bar at x 186
        // and scale 0.75, a click at screen x 300 becomes (300 − 186) / 0.75 = 152, inside the
        // sort section that spans 122 to 232.
        Bounds bar = bottomBarVisualBounds();
        float scale = uiScale();
        double localX = (mouseX - bar.x()) / scale;
        double localY = (mouseY - bar.y()) / scale;

        Bounds select = sectionBounds(0);
        Bounds sort = sectionBounds(1);
        Bounds range = sectionBounds(2);

        // While the sort menu is open, clicks inside it are consumed; clicks elsewhere close it unless they hit the sort box.
        if (sortMenuOpen) {
            // The menu lies above the bar (its local y is negative), outside the bar's screen
            // rectangle. This block must therefore run before the bar bounds check below, or menu
            // clicks would fall through to the PC.
            Bounds menu = sortMenuBounds(sort);
            // Choosing a base mode or toggling a filter cancels any range typing but leaves the
            // menu open, so several options can be changed in a row.
            int baseIndex = sortMenuBaseOptionAt(sort, localX, localY);
            if (baseIndex >= 0) {
                PcManagerState.cancelRangeEditing();
                PcManagerState.setBaseSortModeIndex(baseIndex);
                return true;
            }

            int filterIndex = sortMenuFilterOptionAt(sort, localX, localY);
            if (filterIndex >= 0) {
                PcManagerState.cancelRangeEditing();
                toggleFilterOption(filterIndex);
                return true;
            }

            // A click on the sort box itself leaves the flag untouched here, so the sort box
            // handler further down can toggle the menu closed. Any other click closes the menu and
            // then continues through normal handling.
            boolean clickedSortBox = inside(localX, localY, sort.x() + 10, sort.y() + 25, sort.width() - 20, 19);
            boolean clickedMenu = insideBounds(localX, localY, menu);
            if (clickedMenu) {
                return true;
            }

            if (!clickedSortBox) {
                sortMenuOpen = false;
            }
        }

        // Clicks outside the bar are passed on. An open sort menu has already been closed above.
        if (!inside(mouseX, mouseY, bar.x(), bar.y(), bar.width(), bar.height())) {
            return false;
        }

        // Select section
        if (inside(localX, localY, select.x() + 10, select.y() + 24, select.width() - 20, 18)) {
            PcManagerState.cancelRangeEditing();
            sortMenuOpen = false;
            PcManagerState.toggleMultiSelect();
            return true;
        }

        // The Clear button is the left half of the action row and is (90 − 4) / 2 = 43 wide. A
        // carried move is cancelled before the selection is cleared, so no Pokemon are left in
        // transit.
        if (inside(localX, localY, select.x() + 10, select.y() + 63, 43, 19)) {
            PcManagerState.cancelRangeEditing();
            sortMenuOpen = false;
            if (PcMoveSelectionManager.isCarrying()) {
                PcMoveSelectionManager.cancel();
            }
            PcSelectionManager.clear();
            return true;
        }

        // Move/Place is the right half, starting at 10 + 43 + 4 = 57. It is refused while a search
        // is active. Otherwise it either places the carried move into the box currently viewed, or
        // starts a move from the current selection.
        if (inside(localX, localY, select.x() + 57, select.y() + 63, 43, 19)) {
            PcManagerState.cancelRangeEditing();
            sortMenuOpen = false;
            if (PcSearchSession.isActive()) {
                PcSortStatus.error("Clear search first");
                return true;
            }

            if (PcMoveSelectionManager.isCarrying()) {
                int targetBox = currentViewedBoxIndex(pcGui);
                PcMoveSelectionManager.placeIntoBox(pcGui.getPc(), targetBox);
            } else {
                PcMoveSelectionManager.beginFromSelection(pcGui.getPc());
            }
            return true;
        }

        // Base sort section
        if (inside(localX, localY, sort.x() + 10, sort.y() + 25, sort.width() - 20, 19)) {
            PcManagerState.cancelRangeEditing();
            sortMenuOpen = !sortMenuOpen;
            return true;
        }

        // Range boxes
        int totalBoxes = pcGui.getPc().getBoxes().size();
        // Start and end fields are 38 wide at x + 12 and x + 64 of the range section. A click
        // starts typing into the chosen field.
        if (inside(localX, localY, range.x() + 12, range.y() + 25, 38, 19)) {
            sortMenuOpen = false;
            PcManagerState.beginEditingStartBox();
            return true;
        }
        if (inside(localX, localY, range.x() + 64, range.y() + 25, 38, 19)) {
            sortMenuOpen = false;
            PcManagerState.beginEditingEndBox();
            return true;
        }

        // The Sort Range button is drawn inside the sort section, not the range section. Pending
        // range input is committed first so the sorter receives the typed bounds, and the
        // selection is cleared before the sort starts.
        if (inside(localX, localY, sort.x() + 13, sort.y() + 63, sort.width() - 26, 19)) {
            sortMenuOpen = false;
            PcManagerState.commitRangeEditing(totalBoxes);
            PcSelectionManager.clear();
            PcRangeSorter.sortCurrentPcRange(PcManagerState.getStartBox(), PcManagerState.getEndBox(), PcManagerState.getSortOptions());
            return true;
        }

        // Release applies to the selected Pokemon and asks for confirmation first.
        if (inside(localX, localY, range.x() + 13, range.y() + 63, range.width() - 26, 19)) {
            PcManagerState.cancelRangeEditing();
            sortMenuOpen = false;
            if (PcMoveSelectionManager.isCarrying()) {
                PcSortStatus.error("Place move first");
                return true;
            }
            if (PcSelectionManager.isEmpty()) {
                PcSortStatus.error("No selection");
            } else {
                PcManagerState.setConfirmingRelease(true);
            }
            return true;
        }

        // A click anywhere else on the bar commits pending range input and is consumed. Clicking
        // the bar background therefore ends typing without reaching the PC.
        PcManagerState.commitRangeEditing(totalBoxes);
        return true;
    }

    public static boolean handleMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public static boolean handleMouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    /**
     * Typed characters go straight to the range input, whose return value decides whether the
     * event is consumed.
     */
    public static boolean handleCharTyped(char character, int modifiers) {
        return PcManagerState.typeRangeDigit(character);
    }

    /**
     * Escape closes the sort menu before anything else, even during range typing. Without range
     * editing, no other key is handled. While editing, Backspace, Delete, Enter and Escape map to
     * state calls, digit keys are typed, and every other key returns true so it does not reach the
     * PC screen.
     */
    public static boolean handleKeyPressed(PCGUI pcGui, int keyCode, int scanCode, int modifiers) {
        if (sortMenuOpen && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            sortMenuOpen = false;
            return true;
        }

        if (!PcManagerState.isEditingRange()) {
            return false;
        }

        int totalBoxes = pcGui.getPc().getBoxes().size();
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            return PcManagerState.backspaceRangeInput();
        }
        if (keyCode == GLFW.GLFW_KEY_DELETE) {
            return PcManagerState.clearRangeInput();
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            return PcManagerState.commitRangeEditing(totalBoxes);
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            return PcManagerState.cancelRangeEditing();
        }

        Character digit = digitFromKeyCode(keyCode);
        if (digit != null) {
            return PcManagerState.typeRangeDigit(digit);
        }

        return true;
    }


    /**
     * Maps top-row and keypad digit keys to characters by their offset from the 0 key. For
     * example, the 7 key gives '0' + 7 = '7'. Any other key yields null, which the caller treats
     * as "not a digit".
     */
    private static Character digitFromKeyCode(int keyCode) {
        if (keyCode >= GLFW.GLFW_KEY_0 && keyCode <= GLFW.GLFW_KEY_9) {
            return (char) ('0' + (keyCode - GLFW.GLFW_KEY_0));
        }
        if (keyCode >= GLFW.GLFW_KEY_KP_0 && keyCode <= GLFW.GLFW_KEY_KP_9) {
            return (char) ('0' + (keyCode - GLFW.GLFW_KEY_KP_0));
        }
        return null;
    }

    /**
     * The bar is translated to its screen origin and scaled by uiScale, so all section drawing
     * below works in unscaled 356 × 96 units. The mouse is converted the same way, then rounded,
     * for hover checks. The sort menu is drawn last so it covers the sections.
     */
    private static void drawBottomBar(class_332 context, int mouseX, int mouseY) {
        Bounds bar = bottomBarVisualBounds();
        float scale = uiScale();
        int localMouseX = Math.round((mouseX - bar.x()) / scale);
        int localMouseY = Math.round((mouseY - bar.y()) / scale);

        context.method_51448().method_22903();
        context.method_51448().method_46416(bar.x(), bar.y(), 1200.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);

        drawMainPanelTexture(context);
        Bounds select = sectionBounds(0);
        Bounds sort = sectionBounds(1);
        Bounds range = sectionBounds(2);
        drawSelectSection(context, localMouseX, localMouseY, select);
        drawSortSection(context, localMouseX, localMouseY, sort);
        drawRangeSection(context, localMouseX, localMouseY, range);

        if (sortMenuOpen) {
            drawSortMenu(context, localMouseX, localMouseY, sort);
        }

        context.method_51448().method_22909();
    }

    /**
     * Row positions mirror the hit tests in handleClick: the multi-select row at y + 24 (18 high),
     * the count row at y + 44, and the action buttons at y + 63 (19 high). The count row shows the
     * carried count while moving and the selection count otherwise.
     */
    private static void drawSelectSection(class_332 context, int mouseX, int mouseY, Bounds section) {
        int rowX = section.x() + 10;
        int rowW = section.width() - 20;

        int multiY = section.y() + 24;
        int multiH = 18;
        boolean multiHovered = inside(mouseX, mouseY, rowX, multiY, rowW, multiH);
        // The row is highlighted when multi-select is on or hovered. Hover also adds a translucent
        // fill inset by one unit.
        drawMainWidgetRow(context, rowX, multiY, rowW, multiH, false, PcManagerState.isMultiSelectEnabled() || multiHovered);
        if (multiHovered) {
            context.method_25294(rowX + 1, multiY + 1, rowX + rowW - 1, multiY + multiH - 1, 285212671);
        }

        drawBubbleText(context, "Multi:", rowX + 12, section.y() + 30, -723209, 0.64F);
        drawBubbleText(context, PcManagerState.isMultiSelectEnabled() ? "ON" : "OFF", rowX + rowW - 45, section.y() + 30,
                PcManagerState.isMultiSelectEnabled() ? -7536742 : -2498847, 0.64F);
        drawScaledTextureWithAlpha(context, MAIN_WIDGET_DROPDOWN_ARROW, rowX + rowW - 16, multiY + 6, 8, 6,
                MAIN_WIDGET_DROPDOWN_ARROW_TEXTURE_WIDTH, MAIN_WIDGET_DROPDOWN_ARROW_TEXTURE_HEIGHT,
                (PcManagerState.isMultiSelectEnabled() || multiHovered) ? 1.0F : 0.78F);

        drawMainWidgetRow(context, rowX, section.y() + 44, rowW, 16, false, false);
        drawBubbleText(context, PcMoveSelectionManager.isCarrying() ? "Moving:" : "Selected:", rowX + 12, section.y() + 48, -723209, 0.60F);
        drawBubbleText(context, PcMoveSelectionManager.isCarrying() ? String.valueOf(PcMoveSelectionManager.count()) : String.valueOf(PcSelectionManager.count()),
                rowX + rowW - 27, section.y() + 48, PcMoveSelectionManager.isCarrying() ? -9968398 : -33935, 0.60F);

        int actionY = section.y() + 63;
        int actionH = 19;
        int actionGap = 4;
        // With rowW 90, each action is (90 − 4) / 2 = 43 wide. That is 55 or less, so
        // drawMainWidgetButton uses the half-width texture and the smaller label scale.
        int actionW = (rowW - actionGap) / 2;
        int leftActionX = rowX;
        int rightActionX = rowX + actionW + actionGap;
        drawMainWidgetButton(context, mouseX, mouseY, leftActionX, actionY, actionW, actionH, "Clear", MAIN_WIDGET_CLEAR_ICON, MAIN_WIDGET_CLEAR_ICON_TEXTURE_WIDTH, MAIN_WIDGET_CLEAR_ICON_TEXTURE_HEIGHT, false);
        boolean carrying = PcMoveSelectionManager.isCarrying();
        drawMainWidgetButton(context, mouseX, mouseY, rightActionX, actionY, actionW, actionH,
                carrying ? "Place" : "Move",
                carrying ? MAIN_WIDGET_PLACE_ICON : MAIN_WIDGET_MOVE_ICON,
                carrying ? MAIN_WIDGET_PLACE_ICON_TEXTURE_WIDTH : MAIN_WIDGET_MOVE_ICON_TEXTURE_WIDTH,
                carrying ? MAIN_WIDGET_PLACE_ICON_TEXTURE_HEIGHT : MAIN_WIDGET_MOVE_ICON_TEXTURE_HEIGHT,
                carrying);
    }

    /**
     * Draws the 136 × 60 frame in its own scaled space, then two buttons at local (5, 6) and (5,
     * 33). The current mode is shown through each button's danger/active flag. The local mouse is
     * rounded for hover tests.
     */
    private static void drawModeSwitchPanel(class_332 context, int mouseX, int mouseY) {
        Bounds panel = modeSwitchBounds();
        float scale = uiScale();
        context.method_51448().method_22903();
        context.method_51448().method_46416(panel.x(), panel.y(), 1210.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);

        int localMouseX = Math.round((mouseX - panel.x()) / scale);
        int localMouseY = Math.round((mouseY - panel.y()) / scale);

        drawScaledTextureWithAlpha(context, PASTURE_MODE_SWITCH_PANEL_TEXTURE, 0, 0,
                MODE_SWITCH_WIDTH + 10, (MODE_SWITCH_BUTTON_HEIGHT * 2) + MODE_SWITCH_GAP + 12,
                PASTURE_MODE_SWITCH_PANEL_TEXTURE_WIDTH, PASTURE_MODE_SWITCH_PANEL_TEXTURE_HEIGHT,
                0.82F);

        int buttonX = 5;
        int buttonY = 6;
        drawMainWidgetButton(context, localMouseX, localMouseY, buttonX, buttonY,
                MODE_SWITCH_WIDTH, MODE_SWITCH_BUTTON_HEIGHT,
                "PC Sort Mode", MAIN_WIDGET_SORT_RANGE_ICON,
                MAIN_WIDGET_SORT_RANGE_ICON_TEXTURE_WIDTH, MAIN_WIDGET_SORT_RANGE_ICON_TEXTURE_HEIGHT,
                PcFeatureModeState.isPcSortMode());

        drawMainWidgetButton(context, localMouseX, localMouseY, buttonX, buttonY + MODE_SWITCH_BUTTON_HEIGHT + MODE_SWITCH_GAP,
                MODE_SWITCH_WIDTH, MODE_SWITCH_BUTTON_HEIGHT,
                "Pasture Mode", MAIN_WIDGET_PLACE_ICON,
                MAIN_WIDGET_PLACE_ICON_TEXTURE_WIDTH, MAIN_WIDGET_PLACE_ICON_TEXTURE_HEIGHT,
                PcFeatureModeState.isPastureMode());

        context.method_51448().method_22909();
    }

    /**
     * The button rectangles repeat the numbers in drawModeSwitchPanel. Switching mode closes both
     * menus, so no dropdown carries over into the other mode. Both buttons switch and report even
     * when that mode is already active.
     */
    private static boolean handleModeSwitchClick(double mouseX, double mouseY) {
        Bounds panel = modeSwitchBounds();
        if (!inside(mouseX, mouseY, panel.x(), panel.y(), panel.width(), panel.height())) return false;

        float scale = uiScale();
        double localX = (mouseX - panel.x()) / scale;
        double localY = (mouseY - panel.y()) / scale;

        // Mode switch owns its whole footprint so clicks on the panel frame do not reach the PC.
        if (inside(localX, localY, 5, 6, MODE_SWITCH_WIDTH, MODE_SWITCH_BUTTON_HEIGHT)) {
            sortMenuOpen = false;
            pasturePairOptionsOpen = false;
            PcFeatureModeState.setPcSortMode();
            PcSortStatus.info("PC Sort Mode");
            return true;
        }
        int pastureButtonY = 6 + MODE_SWITCH_BUTTON_HEIGHT + MODE_SWITCH_GAP;
        if (inside(localX, localY, 5, pastureButtonY, MODE_SWITCH_WIDTH, MODE_SWITCH_BUTTON_HEIGHT)) {
            sortMenuOpen = false;
            pasturePairOptionsOpen = false;
            PcFeatureModeState.setPastureMode();
            PcSortStatus.info("Pasture Mode");
            return true;
        }
        return true;
    }

    private static void drawPastureFloatingToggle(class_332 context, int mouseX, int mouseY) {
        Bounds tab = pastureToggleBounds();
        float scale = uiScale();
        context.method_51448().method_22903();
        context.method_51448().method_46416(tab.x(), tab.y(), 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);

        int localMouseX = Math.round((mouseX - tab.x()) / scale);
        int localMouseY = Math.round((mouseY - tab.y()) / scale);
        boolean hovered = inside(localMouseX, localMouseY, 0, 0, PASTURE_TOGGLE_WIDTH, PASTURE_TOGGLE_HEIGHT);
        boolean active = PastureModeState.isPanelVisible() || PastureModeState.isEnabled();

        drawMainWidgetRow(context, 0, 0, PASTURE_TOGGLE_WIDTH, PASTURE_TOGGLE_HEIGHT, false, active || hovered);
        if (hovered) {
            context.method_25294(1, 1, PASTURE_TOGGLE_WIDTH - 1, PASTURE_TOGGLE_HEIGHT - 1, 318767103);
        }
        drawCenteredBubbleText(context, "Pasture Mode", 46, 7,
                PastureModeState.isEnabled() ? -7536742 : -723209, 0.55F);
        if (PastureModeState.isEnabled()) {
            context.method_25294(8, 15, PASTURE_TOGGLE_WIDTH - 8, 16, -1433600102);
        }
        context.method_51448().method_22909();
    }

    /**
     * Rows sit at local y 25, 42 and 59 (15 high) and the buttons at y 85 (22 high). These must
     * match handlePastureSidePanelClick. Only the Mode row and the two buttons are clickable;
     * Current and Queue are display only. Panel alpha drops to 0.76 when pasture mode is off.
     */
    private static void drawPastureSidePanel(class_332 context, int mouseX, int mouseY) {
        Bounds panel = pastureSidePanelBounds();
        float scale = uiScale();
        context.method_51448().method_22903();
        context.method_51448().method_46416(panel.x(), panel.y(), 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);

        int localMouseX = Math.round((mouseX - panel.x()) / scale);
        int localMouseY = Math.round((mouseY - panel.y()) / scale);
        drawScaledTextureWithAlpha(context, PASTURE_MODE_PANEL_TEXTURE, 0, 0, PASTURE_PANEL_WIDTH, PASTURE_PANEL_HEIGHT,
                PASTURE_MODE_PANEL_TEXTURE_WIDTH, PASTURE_MODE_PANEL_TEXTURE_HEIGHT,
                PastureModeState.isEnabled() ? PASTURE_PANEL_ALPHA : 0.76F);

        int rowX = 15;
        int rowW = PASTURE_PANEL_WIDTH - 30;
        int rowH = 15;

        drawCenteredBubbleText(context, "PASTURE MODE", PASTURE_PANEL_WIDTH / 2, 9, -723209, 0.55F);

        boolean modeHovered = inside(localMouseX, localMouseY, rowX, 25, rowW, rowH);
        drawMainWidgetRow(context, rowX, 25, rowW, rowH, false, PastureModeState.isEnabled() || modeHovered);
        drawBubbleText(context, "Mode", rowX + 13, 31, -723209, 0.52F);
        drawBubbleText(context, PastureModeState.isEnabled() ? "ON" : "OFF", rowX + rowW - 31, 31,
                PastureModeState.isEnabled() ? -7536742 : -2498847, 0.52F);

        drawMainWidgetRow(context, rowX, 42, rowW, rowH, false, false);
        drawBubbleText(context, "Current", rowX + 13, 48, -723209, 0.50F);
        // Both preview texts are cut to ten characters by compactPastureText, with "None" shown
        // for empty values.
        drawBubbleText(context, compactPastureText(PasturePairQueue.nextPairPreview(), 10), rowX + 60, 48, -7536742, 0.47F);

        drawMainWidgetRow(context, rowX, 59, rowW, rowH, false, false);
        drawBubbleText(context, "Queue", rowX + 13, 65, -723209, 0.50F);
        drawBubbleText(context, compactPastureText(PasturePairQueue.statusText(), 10), rowX + 60, 65, -7536742, 0.47F);

        int buttonY = 85;
        int gap = 5;
        int buttonH = 22;
        // buttonW = (116 − 5) / 2 = 55, so both buttons take the half-width texture branch of
        // drawMainWidgetButton.
        int buttonW = (rowW - gap) / 2;
        drawMainWidgetButton(context, localMouseX, localMouseY, rowX, buttonY, buttonW, buttonH, "Clear", MAIN_WIDGET_CLEAR_ICON, MAIN_WIDGET_CLEAR_ICON_TEXTURE_WIDTH, MAIN_WIDGET_CLEAR_ICON_TEXTURE_HEIGHT, false);
        drawMainWidgetButton(context, localMouseX, localMouseY, rowX + buttonW + gap, buttonY, buttonW, buttonH, "Auto", MAIN_WIDGET_PLACE_ICON, MAIN_WIDGET_PLACE_ICON_TEXTURE_WIDTH, MAIN_WIDGET_PLACE_ICON_TEXTURE_HEIGHT, PasturePairQueue.autoPastureEnabled());
        // An extra underline marks auto pasture as on, on top of the active styling passed to the
        // button.
        if (PasturePairQueue.autoPastureEnabled()) {
            context.method_25294(rowX + buttonW + gap + 2, buttonY + buttonH - 4, rowX + buttonW + gap + buttonW - 2, buttonY + buttonH - 3, -1433600102);
        }

        context.method_51448().method_22909();
    }

    /**
     * Rows sit at local y 24 and 44, each 16 high, matching handlePasturePairPanelClick. The
     * dropdown arrow is drawn fully opaque while the filter panel is open.
     */
    private static void drawPasturePairPanel(class_332 context, int mouseX, int mouseY) {
        Bounds panel = pasturePairPanelBounds();
        float scale = uiScale();
        context.method_51448().method_22903();
        context.method_51448().method_46416(panel.x(), panel.y(), 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);

        int localMouseX = Math.round((mouseX - panel.x()) / scale);
        int localMouseY = Math.round((mouseY - panel.y()) / scale);

        drawScaledTextureWithAlpha(context, PASTURE_PAIR_TOOLS_PANEL_TEXTURE, 0, 0, PASTURE_PAIR_PANEL_WIDTH, PASTURE_PAIR_PANEL_HEIGHT,
                PASTURE_PAIR_TOOLS_PANEL_TEXTURE_WIDTH, PASTURE_PAIR_TOOLS_PANEL_TEXTURE_HEIGHT,
                0.84F);

        int rowX = 12;
        int rowW = PASTURE_PAIR_PANEL_WIDTH - 24;
        int rowH = 16;

        drawCenteredBubbleText(context, "Pair Tools", PASTURE_PAIR_PANEL_WIDTH / 2, 9, -723209, 0.54F);

        boolean pairHovered = inside(localMouseX, localMouseY, rowX, 24, rowW, rowH);
        drawMainWidgetRow(context, rowX, 24, rowW, rowH, false, PastureModeState.isPairAssistEnabled() || pairHovered);
        drawBubbleText(context, "Pair", rowX + 12, 30, -723209, 0.51F);
        drawBubbleText(context, PastureModeState.isPairAssistEnabled() ? "ON" : "OFF", rowX + rowW - 31, 30,
                PastureModeState.isPairAssistEnabled() ? -7536742 : -2498847, 0.51F);

        boolean optionHovered = inside(localMouseX, localMouseY, rowX, 44, rowW, rowH);
        drawMainWidgetRow(context, rowX, 44, rowW, rowH, false, pasturePairOptionsOpen || optionHovered);
        drawBubbleText(context, "Pair Option", rowX + 12, 50, -723209, 0.48F);
        drawScaledTextureWithAlpha(context, MAIN_WIDGET_DROPDOWN_ARROW, rowX + rowW - 11, 49, 9, 7,
                MAIN_WIDGET_DROPDOWN_ARROW_TEXTURE_WIDTH, MAIN_WIDGET_DROPDOWN_ARROW_TEXTURE_HEIGHT,
                pasturePairOptionsOpen ? 1.0F : 0.94F);

        context.method_51448().method_22909();
    }

    /**
     * Any click inside the panel closes the sort menu and cancels range typing before the rows are
     * tested. It is consumed even when it hits no row.
     */
    private static boolean handlePasturePairPanelClick(double mouseX, double mouseY) {
        Bounds panel = pasturePairPanelBounds();
        if (!inside(mouseX, mouseY, panel.x(), panel.y(), panel.width(), panel.height())) return false;

        float scale = uiScale();
        double localX = (mouseX - panel.x()) / scale;
        double localY = (mouseY - panel.y()) / scale;

        sortMenuOpen = false;
        PcManagerState.cancelRangeEditing();

        int rowX = 12;
        int rowW = PASTURE_PAIR_PANEL_WIDTH - 24;
        int rowH = 16;

        if (inside(localX, localY, rowX, 24, rowW, rowH)) {
            PastureModeState.togglePairAssist();
            PcSortStatus.info(PastureModeState.isPairAssistEnabled() ? "Pair assist ON" : "Pair assist OFF");
            return true;
        }
        if (inside(localX, localY, rowX, 44, rowW, rowH)) {
            pasturePairOptionsOpen = !pasturePairOptionsOpen;
            PcSortStatus.info(pasturePairOptionsOpen ? "Pair options open" : "Pair options closed");
            return true;
        }
        return true;
    }

    /**
     * Reuses the pair tools texture at a smaller size. Its single row at local (10, 28), 116 × 17,
     * matches handlePastureFilterPanelClick.
     */
    private static void drawPastureFilterPanel(class_332 context, int mouseX, int mouseY) {
        Bounds panel = pastureFilterPanelBounds();
        float scale = uiScale();
        context.method_51448().method_22903();
        context.method_51448().method_46416(panel.x(), panel.y(), 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);

        int localMouseX = Math.round((mouseX - panel.x()) / scale);
        int localMouseY = Math.round((mouseY - panel.y()) / scale);

        drawScaledTextureWithAlpha(context, PASTURE_PAIR_TOOLS_PANEL_TEXTURE, 0, 0, PASTURE_FILTER_PANEL_WIDTH, PASTURE_FILTER_PANEL_HEIGHT,
                PASTURE_PAIR_TOOLS_PANEL_TEXTURE_WIDTH, PASTURE_PAIR_TOOLS_PANEL_TEXTURE_HEIGHT,
                0.84F);

        drawCenteredBubbleText(context, "Option", PASTURE_FILTER_PANEL_WIDTH / 2, 9, -723209, 0.52F);

        int rowX = 10;
        int rowY = 28;
        int rowW = PASTURE_FILTER_PANEL_WIDTH - 20;
        int rowH = 17;

        boolean ivHovered = inside(localMouseX, localMouseY, rowX, rowY, rowW, rowH);
        boolean active = PasturePairFilterState.perfectIvOnly();
        drawMainWidgetRow(context, rowX, rowY, rowW, rowH, false, active || ivHovered);
        drawBubbleText(context, "100% IV", rowX + 10, rowY + 6, -723209, 0.49F);
        drawBubbleText(context, active ? "ON" : "OFF", rowX + rowW - 26, rowY + 6,
                active ? -7536742 : -2498847, 0.49F);

        context.method_51448().method_22909();
    }

    /**
     * The hit rectangles repeat the numbers in drawPastureSidePanel, so a layout change there must
     * be copied here. The Current and Queue rows have no action.
     */
    private static boolean handlePastureSidePanelClick(double mouseX, double mouseY) {
        Bounds panel = pastureSidePanelBounds();
        if (!inside(mouseX, mouseY, panel.x(), panel.y(), panel.width(), panel.height())) return false;

        float scale = uiScale();
        double localX = (mouseX - panel.x()) / scale;
        double localY = (mouseY - panel.y()) / scale;

        // Pasture side panel owns its footprint so clicks inside it do not reach the PC.
        sortMenuOpen = false;
        PcManagerState.cancelRangeEditing();

        int rowX = 15;
        int rowW = PASTURE_PANEL_WIDTH - 30;
        int rowH = 15;
        if (inside(localX, localY, rowX, 25, rowW, rowH)) {
            PastureModeState.toggle();
            PcSortStatus.info(PastureModeState.isEnabled() ? "Pasture tools ON" : "Pasture tools OFF");
            return true;
        }

        int buttonY = 85;
        int gap = 5;
        int buttonH = 22;
        int buttonW = (rowW - gap) / 2;
        if (inside(localX, localY, rowX, buttonY, buttonW, buttonH)) {
            PasturePairQueue.clearAll();
            PcSortStatus.info("Pasture pairs cleared");
            return true;
        }
        if (inside(localX, localY, rowX + buttonW + gap, buttonY, buttonW, buttonH)) {
            PasturePairQueue.toggleAutoPasture();
            PcSortStatus.info(PasturePairQueue.autoPastureEnabled() ? "Auto pasture ON" : "Auto pasture OFF");
            return true;
        }
        return true;
    }

    /**
     * The dropdown box at (x + 10, y + 25) and the Sort Range button at (x + 13, y + 63) use the
     * same rectangles as handleClick. Badge and label come from the base sort mode's enum name.
     * The status message appears at y + 52 only while PcSortStatus reports it visible.
     */
    private static void drawSortSection(class_332 context, int mouseX, int mouseY, Bounds section) {
        int boxX = section.x() + 10;
        int boxY = section.y() + 25;
        int boxW = section.width() - 20;
        int boxH = 19;
        boolean hovered = inside(mouseX, mouseY, boxX, boxY, boxW, boxH);

        drawMainWidgetRow(context, boxX, boxY, boxW, boxH, false, hovered || sortMenuOpen);
        String modeName = PcManagerState.getBaseSortMode().name();
        drawBubbleText(context, baseSortBadge(modeName), boxX + 10, boxY + 6, -9968398, 0.62F);
        drawBubbleText(context, baseSortLabel(modeName), boxX + 33, boxY + 6, -723209, 0.62F);
        drawScaledTextureWithAlpha(context, MAIN_WIDGET_DROPDOWN_ARROW, boxX + boxW - 16, boxY + 6, 9, 7,
                MAIN_WIDGET_DROPDOWN_ARROW_TEXTURE_WIDTH, MAIN_WIDGET_DROPDOWN_ARROW_TEXTURE_HEIGHT,
                sortMenuOpen ? 1.0F : 0.94F);

        if (PcSortStatus.isVisible()) {
            drawCenteredText(context, PcSortStatus.message(), section.x() + section.width() / 2, section.y() + 52, PcSortStatus.color(), 0.62F);
        }

        drawMainWidgetButton(context, mouseX, mouseY, section.x() + 13, section.y() + 63, section.width() - 26, 19, "Sort Range", MAIN_WIDGET_SORT_RANGE_ICON, MAIN_WIDGET_SORT_RANGE_ICON_TEXTURE_WIDTH, MAIN_WIDGET_SORT_RANGE_ICON_TEXTURE_HEIGHT, false);
    }

    /**
     * Each field shows the typed buffer while it is being edited and the stored box number
     * otherwise. Text is centered 3 units left of the field middle, leaving room for the arrow.
     * Release is drawn with the danger style.
     */
    private static void drawRangeSection(class_332 context, int mouseX, int mouseY, Bounds section) {
        String startText = PcManagerState.isEditingStartBox() ? PcManagerState.getRangeInputDisplay() : String.valueOf(PcManagerState.getStartBox());
        String endText = PcManagerState.isEditingEndBox() ? PcManagerState.getRangeInputDisplay() : String.valueOf(PcManagerState.getEndBox());

        int leftX = section.x() + 12;
        int rightX = section.x() + 64;
        int inputY = section.y() + 25;
        int inputW = 38;
        int inputH = 19;

        drawMainWidgetRow(context, leftX, inputY, inputW, inputH, true, PcManagerState.isEditingStartBox());
        drawCenteredBubbleText(context, startText, leftX + inputW / 2 - 3, inputY + 6, PcManagerState.isEditingStartBox() ? -9968398 : -723209, 0.62F);
        drawScaledTextureWithAlpha(context, MAIN_WIDGET_DROPDOWN_ARROW, leftX + inputW - 12, inputY + 6, 8, 6,
                MAIN_WIDGET_DROPDOWN_ARROW_TEXTURE_WIDTH, MAIN_WIDGET_DROPDOWN_ARROW_TEXTURE_HEIGHT, 0.94F);

        drawCenteredBubbleText(context, "to", section.x() + section.width() / 2, inputY + 6, -723209, 0.62F);

        drawMainWidgetRow(context, rightX, inputY, inputW, inputH, true, PcManagerState.isEditingEndBox());
        drawCenteredBubbleText(context, endText, rightX + inputW / 2 - 3, inputY + 6, PcManagerState.isEditingEndBox() ? -9968398 : -723209, 0.62F);
        drawScaledTextureWithAlpha(context, MAIN_WIDGET_DROPDOWN_ARROW, rightX + inputW - 12, inputY + 6, 8, 6,
                MAIN_WIDGET_DROPDOWN_ARROW_TEXTURE_WIDTH, MAIN_WIDGET_DROPDOWN_ARROW_TEXTURE_HEIGHT, 0.94F);

        drawMainWidgetButton(context, mouseX, mouseY, section.x() + 13, section.y() + 63, section.width() - 26, 19, "Release", MAIN_WIDGET_RELEASE_ICON, MAIN_WIDGET_RELEASE_ICON_TEXTURE_WIDTH, MAIN_WIDGET_RELEASE_ICON_TEXTURE_HEIGHT, true);
    }

    /**
     * y advances exactly as sortMenuFilterStartY and the two option finders compute, so drawn rows
     * and clickable rows line up. For example, with four base modes the filter rows start 4 × 17 +
     * 4 + 9 + 2 = 83 units below the first base row.
     */
    private static void drawSortMenu(class_332 context, int mouseX, int mouseY, Bounds section) {
        Bounds menu = sortMenuBounds(section);
        drawFilterMenuTexture(context, menu);

        // With the 190-wide menu, rows start at menu.x + 14 and are 190 − 28 = 162 wide, leaving
        // equal side margins.
        int rowX = menu.x() + SORT_MENU_PADDING + 6;
        int rowWidth = menu.width() - ((SORT_MENU_PADDING + 6) * 2);
        int y = sortMenuBaseStartY(menu);

        String[] baseModes = PcManagerState.getBaseSortModeNames();
        int selectedBaseIndex = PcManagerState.getBaseSortModeIndex();
        for (int i = 0; i < baseModes.length; i++) {
            boolean hovered = inside(mouseX, mouseY, rowX, y, rowWidth, SORT_MENU_ITEM_HEIGHT);
            boolean selected = i == selectedBaseIndex;
            drawReusableMenuRow(context, rowX, y, rowWidth, SORT_MENU_ITEM_HEIGHT, hovered, selected);
            drawBaseSortRowContent(context, rowX, y, rowWidth, baseModes[i], selected);
            y += SORT_MENU_ITEM_HEIGHT + SORT_MENU_ROW_GAP;
        }

        int headerY = y + SORT_MENU_SECTION_GAP;
        drawCenteredBubbleText(context, "FILTER PRIORITY", menu.x() + menu.width() / 2, headerY + 1, -657416, 0.54F);
        y = headerY + SORT_MENU_HEADER_HEIGHT + SORT_MENU_ROW_GAP;

        for (int i = 0; i < FILTER_OPTION_COUNT; i++) {
            boolean hovered = inside(mouseX, mouseY, rowX, y, rowWidth, SORT_MENU_ITEM_HEIGHT);
            boolean enabled = filterEnabled(i);
            drawReusableMenuRow(context, rowX, y, rowWidth, SORT_MENU_ITEM_HEIGHT, hovered, enabled);
            drawFilterRowContent(context, rowX, y, rowWidth, i, enabled);
            y += SORT_MENU_ITEM_HEIGHT + SORT_MENU_ROW_GAP;
        }
    }

    /**
     * Stretches the square panel texture to the 190 × 192 menu at FILTER_MENU_ALPHA.
     */
    private static void drawFilterMenuTexture(class_332 context, Bounds menu) {
        drawScaledTextureWithAlpha(
                context,
                FILTER_MENU_PANEL_TEXTURE,
                menu.x(),
                menu.y(),
                menu.width(),
                menu.height(),
                FILTER_PANEL_TEXTURE_SIZE,
                FILTER_PANEL_TEXTURE_SIZE,
                FILTER_MENU_ALPHA
        );
    }


    /**
     * Active rows get a more opaque texture, an accent border and an underline. Inactive hovered
     * rows get only a neutral border. Hover also adds a translucent fill beneath the border.
     */
    private static void drawReusableMenuRow(class_332 context, int x, int y, int width, int height, boolean hovered, boolean active) {
        drawScaledTextureWithAlpha(
                context,
                FILTER_ROW_TEXTURE,
                x,
                y,
                width,
                height,
                FILTER_ROW_TEXTURE_WIDTH,
                FILTER_ROW_TEXTURE_HEIGHT,
                active ? FILTER_ROW_ALPHA : FILTER_ROW_INACTIVE_ALPHA
        );

        if (hovered) {
            context.method_25294(x, y, x + width, y + height, 352321535);
        }
        if (active) {
            borderRect(context, x, y, width, height, -9968398, -14867160);
            context.method_25294(x + 2, y + height - 3, x + width - 2, y + height - 2, 1718084850);
        } else if (hovered) {
            borderRect(context, x, y, width, height, -6643292, -13815500);
        }
    }

    /**
     * The badge is centered at rowX + 14 in the icon column and the label starts at rowX + 34. A
     * selected row changes label color and adds a trailing marker near the right edge.
     */
    private static void drawBaseSortRowContent(class_332 context, int rowX, int y, int rowWidth, String modeName, boolean selected) {
        int iconCenterX = rowX + SORT_MENU_ROW_X_PADDING;
        int textX = rowX + ROW_ICON_BOX_WIDTH + 6;
        int textY = y + 4;

        drawCenteredBubbleText(context, baseSortBadge(modeName), iconCenterX, y + 4, -9968398, 0.62F);
        drawBubbleText(context, baseSortLabel(modeName), textX, textY, selected ? -1 : -723209, 0.62F);
        if (selected) {
            drawBubbleText(context, "›", rowX + rowWidth - 16, y + 3, -9968398, 0.78F);
        }
    }

    /**
     * The icon top is y + max(1, (15 − 9) / 2) = y + 3, centering the 9-unit icon in a 15-unit
     * row. Enabled rows show their priority as "P" plus the number when it is above 0, plus a thin
     * accent bar at the left edge.
     */
    private static void drawFilterRowContent(class_332 context, int rowX, int y, int rowWidth, int index, boolean enabled) {
        int iconCenterX = rowX + SORT_MENU_ROW_X_PADDING;
        int iconY = y + Math.max(1, (SORT_MENU_ITEM_HEIGHT - ROW_ICON_SIZE) / 2);
        int textX = rowX + ROW_ICON_BOX_WIDTH + 6;
        int textY = y + 4;

        drawFilterIconOrText(context, index, iconCenterX, iconY, enabled);
        drawBubbleText(context, filterLabel(index), textX, textY, enabled ? -1 : -723209, 0.62F);
        if (enabled) {
            int priority = filterPriority(index);
            if (priority > 0) {
                drawBubbleText(context, "P" + priority, rowX + rowWidth - 32, y + 4, -4327169, 0.62F);
            }
            context.method_25294(rowX + 2, y + 2, rowX + 4, y + SORT_MENU_ITEM_HEIGHT - 2, -9968398);
        }
    }

    /**
     * Indices 0 to 2 draw a texture icon and index 3 draws "UB" text in the same spot; other
     * indices draw nothing. Disabled icons are drawn at alpha 0.88.
     */
    private static void drawFilterIconOrText(class_332 context, int index, int iconCenterX, int iconY, boolean enabled) {
        int iconSize = ROW_ICON_SIZE;
        int iconX = iconCenterX - iconSize / 2;
        switch (index) {
            case 0 -> drawScaledTextureWithAlpha(context, FILTER_ICON_SHINY, iconX, iconY, iconSize, iconSize,
                    SHINY_ICON_TEXTURE_WIDTH, SHINY_ICON_TEXTURE_HEIGHT, enabled ? 1.00F : 0.88F);
            case 1 -> drawScaledTextureWithAlpha(context, FILTER_ICON_LEGENDARY, iconX, iconY, iconSize, iconSize,
                    LEGENDARY_ICON_TEXTURE_WIDTH, LEGENDARY_ICON_TEXTURE_HEIGHT, enabled ? 1.00F : 0.88F);
            case 2 -> drawScaledTextureWithAlpha(context, FILTER_ICON_MYTHICAL, iconX, iconY, iconSize, iconSize,
                    MYTHICAL_ICON_TEXTURE_WIDTH, MYTHICAL_ICON_TEXTURE_HEIGHT, enabled ? 1.00F : 0.88F);
            case 3 -> drawCenteredBubbleText(context, "UB", iconCenterX, iconY + 2, enabled ? -9968398 : -6559249, 0.62F);
            default -> {
            }
        }
    }

    /**
     * A menu index with no matching PcSortFilter gives 0, which drawFilterRowContent treats as "no
     * priority label".
     */
    private static int filterPriority(int index) {
        PcSortFilter filter = PcSortFilter.fromMenuIndex(index);
        if (filter == null) return 0;
        return PcManagerState.getSortFilterPriority(filter);
    }

    /**
     * Draws the whole texture at its source size under a scale of drawWidth / textureWidth by
     * drawHeight / textureHeight, so it lands exactly at the draw size. For example, the 333 × 242
     * arrow drawn at 8 × 6 is scaled by about 0.024 and 0.025. Aspect ratio is not kept.
     */
    private static void drawScaledTextureWithAlpha(class_332 context, class_2960 texture, int x, int y, int drawWidth, int drawHeight, int textureWidth, int textureHeight, float alpha) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905((float) drawWidth / textureWidth, (float) drawHeight / textureHeight, 1.0F);
        // Blending is enabled for the alpha tint. Afterwards the shader color is reset to opaque
        // and blending disabled, otherwise later draws in the frame would inherit this alpha.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        context.method_25290(texture, 0, 0, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
        context.method_51448().method_22909();
    }

    /**
     * Fits the texture inside the box keeping its aspect ratio, centered. For example, the 464 ×
     * 627 move icon (aspect about 0.74) in a 13 × 13 box gets width round(13 × 0.74) = 10, height
     * 13 and an x offset of (13 − 10) / 2 = 1. Non-positive sizes draw nothing, and each fitted
     * side is at least 1.
     */
    private static void drawFittedTextureWithAlpha(class_332 context, class_2960 texture, int x, int y, int drawWidth, int drawHeight, int textureWidth, int textureHeight, float alpha) {
        if (drawWidth <= 0 || drawHeight <= 0 || textureWidth <= 0 || textureHeight <= 0) return;
        float sourceAspect = (float) textureWidth / (float) textureHeight;
        float targetAspect = (float) drawWidth / (float) drawHeight;
        int fittedWidth = drawWidth;
        int fittedHeight = drawHeight;
        if (sourceAspect > targetAspect) {
            fittedHeight = Math.max(1, Math.round(drawWidth / sourceAspect));
        } else {
            fittedWidth = Math.max(1, Math.round(drawHeight * sourceAspect));
        }
        int fittedX = x + (drawWidth - fittedWidth) / 2;
        int fittedY = y + (drawHeight - fittedHeight) / 2;
        drawScaledTextureWithAlpha(context, texture, fittedX, fittedY, fittedWidth, fittedHeight, textureWidth, textureHeight, alpha);
    }

    /**
     * No translation is applied here because drawBottomBar has already moved to the bar origin.
     * The 1424 × 384 image is scaled by 0.25 on both axes to fill 356 × 96.
     */
    private static void drawMainPanelTexture(class_332 context) {
        context.method_51448().method_22903();
        float scaleX = (float) BASE_BAR_WIDTH / (float) MAIN_PANEL_TEXTURE_WIDTH;
        float scaleY = (float) BASE_BAR_HEIGHT / (float) MAIN_PANEL_TEXTURE_HEIGHT;
        context.method_51448().method_22905(scaleX, scaleY, 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, MAIN_PANEL_ALPHA);
        context.method_25290(MAIN_PANEL_TEXTURE, 0, 0, 0.0F, 0.0F, MAIN_PANEL_TEXTURE_WIDTH, MAIN_PANEL_TEXTURE_HEIGHT, MAIN_PANEL_TEXTURE_WIDTH, MAIN_PANEL_TEXTURE_HEIGHT);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
        context.method_51448().method_22909();
    }


    /**
     * Used as the release popup background: a fill plus two nested bevel borders, the inner one
     * inset by one unit.
     */
    private static void drawMainPanel(class_332 context, int x, int y, int width, int height) {
        fillRect(context, x, y, width, height, -799515296);
        borderRect(context, x, y, width, height, -6248791, -14012879);
        borderRect(context, x + 1, y + 1, width - 2, height - 2, -9209476, -13354949);
    }

    private static void drawSectionPanel(class_332 context, Bounds section, String title) {
        fillRect(context, section.x(), section.y(), section.width(), section.height(), -1973525658);
        borderRect(context, section.x(), section.y(), section.width(), section.height(), -7235429, -13881293);
        fillRect(context, section.x() + 2, section.y() + 2, section.width() - 4, 14, 1716014673);
        drawHeaderTitle(context, title, section.x(), section.y(), section.width());
    }

    private static void drawInsetPanel(class_332 context, int x, int y, int width, int height) {
        fillRect(context, x, y, width, height, -2008659122);
        borderRect(context, x, y, width, height, -9011840, -13683914);
        fillRect(context, x + 2, y + 2, width - 4, 1, 1429815362);
    }

    private static void drawSortBox(class_332 context, int x, int y, int width, int height, boolean active) {
        fillRect(context, x, y, width, height, active ? -1237495466 : -1455471545);
        borderRect(context, x, y, width, height, active ? -9968398 : -9209219, -13749707);
    }

    private static void drawFloatingMenuPanel(class_332 context, Bounds menu) {
        fillRect(context, menu.x(), menu.y(), menu.width(), menu.height(), -597925532);
        borderRect(context, menu.x(), menu.y(), menu.width(), menu.height(), -6248791, -14144465);
        borderRect(context, menu.x() + 1, menu.y() + 1, menu.width() - 2, menu.height() - 2, -8748925, -13288899);
    }

    private static void drawMenuHeader(class_332 context, int x, int y, int width, String text) {
        drawCenteredText(context, "•", x + width / 2 - 42, y + 1, -9968398, 0.74F);
        drawCenteredText(context, text, x + width / 2, y + 1, -657416, 0.74F);
        drawCenteredText(context, "•", x + width / 2 + 42, y + 1, -9968398, 0.74F);
    }

    private static void drawBaseSortOption(class_332 context, int x, int y, int width, String modeName, boolean hovered, boolean selected) {
        int rowX = x + 8;
        int rowWidth = width - 16;
        int rowHeight = SORT_MENU_ITEM_HEIGHT;
        fillRect(context, rowX, y, rowWidth, rowHeight, selected ? -1438428327 : -1438563000);
        borderRect(context, rowX, y, rowWidth, rowHeight, selected ? -9968398 : -10064784, -13815500);

        int badgeX = rowX + 1;
        int badgeWidth = 28;
        fillRect(context, badgeX, y + 1, badgeWidth, rowHeight - 2, -1875559875);
        borderRect(context, badgeX, y + 1, badgeWidth, rowHeight - 2, -11775402, -14012879);
        drawCenteredText(context, baseSortBadge(modeName), badgeX + badgeWidth / 2, y + 3, -9968398, 0.62F);
        drawText(context, baseSortLabel(modeName), rowX + 37, y + 3, -723209, 0.72F);
        if (selected) {
            drawText(context, ">", rowX + rowWidth - 12, y + 3, -723209, 0.72F);
        }
    }

    private static void drawFilterOption(class_332 context, int x, int y, int width, int index, boolean hovered, boolean enabled) {
        int rowX = x + 8;
        int rowWidth = width - 16;
        int rowHeight = SORT_MENU_ITEM_HEIGHT;
        fillRect(context, rowX, y, rowWidth, rowHeight, enabled ? -1438428327 : hovered ? -1337702067 : -1455537338);
        borderRect(context, rowX, y, rowWidth, rowHeight, enabled ? -9968398 : -10064784, -13815500);

        if (enabled) {
            context.method_25294(rowX + 2, y + 2, rowX + 4, y + rowHeight - 2, -9968398);
            context.method_25294(rowX + 4, y + rowHeight - 3, rowX + rowWidth - 4, y + rowHeight - 2, 1718084850);
        }

        int badgeX = rowX + 1;
        int badgeWidth = 28;
        fillRect(context, badgeX, y + 1, badgeWidth, rowHeight - 2, enabled ? -1439609518 : -1875559875);
        borderRect(context, badgeX, y + 1, badgeWidth, rowHeight - 2, enabled ? -9968398 : -11775402, -14012879);
        int badgeColor = switch (index) {
            case 0 -> -11430;
            case 1 -> -33431;
            case 2 -> -1864961;
            case 3 -> -9968398;
            default -> -723209;
        };
        drawCenteredText(context, filterBadge(index), badgeX + badgeWidth / 2, y + 3, badgeColor, 0.62F);
        drawText(context, filterLabel(index), rowX + 37, y + 3, -723209, 0.72F);
        drawMiniToggle(context, rowX + rowWidth - 42, y + 2, enabled);
    }

    private static void drawHeaderTitle(class_332 context, String title, int x, int y, int width) {
        drawCenteredText(context, "•", x + width / 2 - 40, y + 4, -9968398, 0.62F);
        drawCenteredText(context, title, x + width / 2, y + 4, -657416, 0.74F);
        drawCenteredText(context, "•", x + width / 2 + 40, y + 4, -9968398, 0.62F);
    }

    private static void drawToggle(class_332 context, int x, int y, int width, int height, boolean on) {
        fillRect(context, x, y, width, height, on ? -869184174 : -1439352259);
        borderRect(context, x, y, width, height, on ? -9968398 : -8946047, -13815500);
        if (on) {
            context.method_25294(x + 2, y + height - 3, x + width - 2, y + height - 2, -1436031758);
        }
        int knobX = on ? x + width - 14 : x + 2;
        fillRect(context, knobX, y + 2, 12, height - 4, on ? -4327169 : -1775382);
        borderRect(context, knobX, y + 2, 12, height - 4, -1, on ? -9968398 : -7630187);
        drawText(context, on ? "ON" : "OFF", x + 18, y + 5, on ? -4327169 : -723209, 0.68F);
    }

    private static void drawMiniToggle(class_332 context, int x, int y, boolean enabled) {
        int width = 39;
        int height = 8;
        fillRect(context, x, y, width, height, enabled ? -869184174 : -1439352259);
        borderRect(context, x, y, width, height, enabled ? -9968398 : -9603977, -13815500);
        if (enabled) {
            context.method_25294(x + 2, y + height - 2, x + width - 2, y + height - 1, -1436031758);
        }
        int knobX = enabled ? x + width - 8 : x + 1;
        fillRect(context, knobX, y + 1, 7, height - 2, enabled ? -4327169 : -1775382);
        borderRect(context, knobX, y + 1, 7, height - 2, -1, enabled ? -9968398 : -7630187);
        if (enabled) {
            drawText(context, "ON", x + 5, y + 1, -4327169, 0.48F);
        } else {
            drawText(context, "OFF", x + 15, y + 1, -723209, 0.48F);
        }
    }

    /**
     * Stretches the full or half-width blank row texture to the given size. Active rows are drawn
     * more opaque with an accent border and underline. Callers choose the half-width texture for
     * narrow widgets.
     */
    private static void drawMainWidgetRow(class_332 context, int x, int y, int width, int height, boolean halfWidthTexture, boolean active) {
        drawScaledTextureWithAlpha(
                context,
                halfWidthTexture ? MAIN_WIDGET_BLANK_ROW_HALF : MAIN_WIDGET_BLANK_ROW,
                x,
                y,
                width,
                height,
                halfWidthTexture ? MAIN_WIDGET_BLANK_ROW_HALF_TEXTURE_WIDTH : MAIN_WIDGET_BLANK_ROW_TEXTURE_WIDTH,
                halfWidthTexture ? MAIN_WIDGET_BLANK_ROW_HALF_TEXTURE_HEIGHT : MAIN_WIDGET_BLANK_ROW_TEXTURE_HEIGHT,
                active ? 0.70F : 0.64F
        );
        if (active) {
            borderRect(context, x, y, width, height, -9968398, -14735574);
            context.method_25294(x + 2, y + height - 3, x + width - 2, y + height - 2, 1718084850);
        }
    }

    /**
     * Widths of 55 or less switch to the half-width row texture and 0.60 label scale. The icon box
     * is height − 5, clamped to 10..13 (13 for a 19-high button), drawn at (x + 5, y + 3), with
     * the label at x + 20. danger changes only the hover tint, icon alpha and label color.
     */
    private static void drawMainWidgetButton(class_332 context, int mouseX, int mouseY, int x, int y, int width, int height, String label, class_2960 iconTexture, int iconTextureWidth, int iconTextureHeight, boolean danger) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, height);
        drawMainWidgetRow(context, x, y, width, height, width <= 55, hovered);
        if (hovered) {
            context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, danger ? 419396465 : 285212671);
        }

        int iconBoxX = x + 5;
        int iconBoxY = y + 3;
        int iconBoxSize = Math.max(10, Math.min(13, height - 5));
        drawFittedTextureWithAlpha(context, iconTexture, iconBoxX, iconBoxY, iconBoxSize, iconBoxSize, iconTextureWidth, iconTextureHeight, danger ? 0.72F : 0.74F);

        int textColor = danger ? -10543 : -723209;
        float scale = width <= 55 ? 0.60F : 0.64F;
        drawBubbleText(context, label, x + 20, y + 7, textColor, scale);
    }


    private static void drawSelectBox(class_332 context, int x, int y, int width, int height, String text, boolean active) {
        fillRect(context, x, y, width, height, active ? -1438428327 : -1455405752);
        borderRect(context, x, y, width, height, active ? -9968398 : -10064784, -13815500);
        drawCenteredText(context, text, x + width / 2 - 4, y + 5, -723209, 0.68F);
        if (!active) {
            context.method_25294(x + width - 10, y + 6, x + width - 6, y + 8, -9968398);
            context.method_25294(x + width - 8, y + 8, x + width - 4, y + 10, -9968398);
            context.method_25294(x + width - 6, y + 6, x + width - 2, y + 8, -9968398);
        }
    }

    /**
     * Draws the popup's Cancel button. Hover and the primary flag pick the fill, and primary also
     * adds an underline and a different text color.
     */
    private static void drawSmallButton(class_332 context, int mouseX, int mouseY, int x, int y, int width, int height, String text, boolean primary) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, height);
        int fill = primary ? (hovered ? -801806992 : -1070510766) : (hovered ? -1068806060 : -1337833654);
        int light = primary ? -9968398 : -8946047;
        int dark = -13815500;
        fillRect(context, x, y, width, height, fill);
        borderRect(context, x, y, width, height, light, dark);
        if (primary) {
            context.method_25294(x + 2, y + height - 3, x + width - 2, y + height - 2, -1436031758);
        }
        drawCenteredText(context, text, x + width / 2, y + 4, primary ? -4327169 : -723209, 0.68F);
    }

    private static void drawDangerButton(class_332 context, int mouseX, int mouseY, int x, int y, int width, int height, String text) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, height);
        int fill = hovered ? -1268957377 : -1639302598;
        int light = hovered ? -3110272 : -6592412;
        int dark = -13293528;
        fillRect(context, x, y, width, height, fill);
        borderRect(context, x, y, width, height, light, dark);
        drawCenteredText(context, text, x + width / 2, y + 4, -10543, 0.68F);
    }

    /**
     * Draws the popup's Confirm button, with a fill that changes on hover.
     */
    private static void drawPrimaryButton(class_332 context, int mouseX, int mouseY, int x, int y, int width, int height, String text) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, height);
        fillRect(context, x, y, width, height, hovered ? -12007208 : -13189168);
        borderRect(context, x, y, width, height, -6621953, -14714748);
        drawCenteredText(context, text, x + width / 2, y + 4, -458753, 0.68F);
    }

    private static void drawDivider(class_332 context, int x, int y, int width) {
        context.method_25294(x, y, x + width, y + 1, 1433697150);
    }

    /**
     * Centers the popup over the bar, 6 pixels above it, clamped to y ≥ 4. At scale 0.75 it is 165
     * × 66 screen pixels, so a bar at y 282 puts it at 282 − 66 − 6 = 210. handleConfirmClick
     * repeats this math and must stay identical to it.
     */
    private static void drawConfirmPopup(class_332 context, int mouseX, int mouseY) {
        Bounds bar = bottomBarVisualBounds();
        float scale = uiScale();
        int popupWidth = Math.round(CONFIRM_WIDTH * scale);
        int popupHeight = Math.round(CONFIRM_HEIGHT * scale);
        int x = bar.x() + (bar.width() - popupWidth) / 2;
        int y = bar.y() - popupHeight - 6;
        if (y < 4) y = 4;

        int localMouseX = Math.round((mouseX - x) / scale);
        int localMouseY = Math.round((mouseY - y) / scale);
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 1300.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        drawMainPanel(context, 0, 0, CONFIRM_WIDTH, CONFIRM_HEIGHT);
        drawCenteredText(context, "CONFIRM RELEASE", CONFIRM_WIDTH / 2, 14, -723209, 0.74F);
        // The count is read from PcSelectionManager on every frame, so it follows selection
        // changes while the popup is up.
        drawCenteredText(context, "Release " + PcSelectionManager.count() + " selected Pokemon?", CONFIRM_WIDTH / 2, 38, -1643796, 0.72F);
        drawSmallButton(context, localMouseX, localMouseY, 34, 62, 64, 16, "Cancel", false);
        drawPrimaryButton(context, localMouseX, localMouseY, 122, 62, 64, 16, "Confirm");
        context.method_51448().method_22909();
    }

    /**
     * Cancel clears the confirming flag, and Confirm hands the current selection to
     * PcReleaseExecutor.start. Every call returns true, including clicks outside both buttons.
     */
    private static boolean handleConfirmClick(double mouseX, double mouseY) {
        Bounds bar = bottomBarVisualBounds();
        float scale = uiScale();
        int popupWidth = Math.round(CONFIRM_WIDTH * scale);
        int popupHeight = Math.round(CONFIRM_HEIGHT * scale);
        int x = bar.x() + (bar.width() - popupWidth) / 2;
        int y = bar.y() - popupHeight - 6;
        if (y < 4) y = 4;
        double localX = (mouseX - x) / scale;
        double localY = (mouseY - y) / scale;
        if (inside(localX, localY, 34, 62, 64, 16)) {
            PcManagerState.setConfirmingRelease(false);
            return true;
        }
        if (inside(localX, localY, 122, 62, 64, 16)) {
            PcReleaseExecutor.start(PcSelectionManager.selectedPokemon());
            return true;
        }
        return true;
    }

    private static int currentViewedBoxIndex(PCGUI pcGui) {
        return PcCurrentBoxResolver.currentViewedBoxIndex(pcGui);
    }

    private static Integer readIntValue(Object target, String... names) {
        Object value = readObjectValue(target, names);
        if (value instanceof Number number) return number.intValue();
        if (value instanceof String stringValue) {
            try {
                return Integer.parseInt(stringValue);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    private static Object readObjectValue(Object target, String... names) {
        if (target == null) return null;
        Class<?> targetClass;
        Object targetInstance;

        if (target instanceof Class<?> clazz) {
            targetClass = clazz;
            targetInstance = null;
        } else {
            targetClass = target.getClass();
            targetInstance = target;
        }

        for (String name : names) {
            try {
                Method method = targetClass.getMethod(name);
                method.setAccessible(true);
                return method.invoke(targetInstance);
            } catch (Exception ignored) {
            }
            try {
                Method method = targetClass.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(targetInstance);
            } catch (Exception ignored) {
            }
            try {
                Field field = targetClass.getField(name);
                field.setAccessible(true);
                return field.get(targetInstance);
            } catch (Exception ignored) {
            }
            try {
                Field field = targetClass.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(targetInstance);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Centers the menu over the sort section in bar-local units and keeps x between 2 and PC_WIDTH
     * + 5 − 190. For the middle section (x 122, width 110) this gives 177 − 95 = 82. y = 5 − 192 −
     * 6 = −193, so the menu sits fully above the bar.
     */
    private static Bounds sortMenuBounds(Bounds sortSection) {
        int x = sortSection.x() + sortSection.width() / 2 - SORT_MENU_WIDTH / 2;
        if (x < 2) x = 2;
        if (x + SORT_MENU_WIDTH > PC_WIDTH + 5) x = PC_WIDTH + 5 - SORT_MENU_WIDTH;
        int y = sortSection.y() - SORT_MENU_HEIGHT - 6;
        return new Bounds(x, y, SORT_MENU_WIDTH, SORT_MENU_HEIGHT);
    }

    private static int sortMenuBaseStartY(Bounds menu) {
        return menu.y() + SORT_MENU_BASE_START_Y;
    }

    /**
     * Must equal the y that drawSortMenu reaches after the base rows, section gap, header and row
     * gap. It depends on the current number of base sort mode names.
     */
    private static int sortMenuFilterStartY(Bounds menu) {
        String[] baseModes = PcManagerState.getBaseSortModeNames();
        return sortMenuBaseStartY(menu)
                + baseModes.length * (SORT_MENU_ITEM_HEIGHT + SORT_MENU_ROW_GAP)
                + SORT_MENU_SECTION_GAP
                + SORT_MENU_HEADER_HEIGHT
                + SORT_MENU_ROW_GAP;
    }

    /**
     * Returns the index of the first base row containing the point, or −1. Rows step by 17 from
     * sortMenuBaseStartY, exactly as drawn.
     */
    private static int sortMenuBaseOptionAt(Bounds section, double localX, double localY) {
        Bounds menu = sortMenuBounds(section);
        String[] baseModes = PcManagerState.getBaseSortModeNames();
        int rowX = menu.x() + SORT_MENU_PADDING + 6;
        int rowWidth = menu.width() - ((SORT_MENU_PADDING + 6) * 2);
        int y = sortMenuBaseStartY(menu);
        for (int i = 0; i < baseModes.length; i++) {
            if (inside(localX, localY, rowX, y, rowWidth, SORT_MENU_ITEM_HEIGHT)) {
                return i;
            }
            y += SORT_MENU_ITEM_HEIGHT + SORT_MENU_ROW_GAP;
        }
        return -1;
    }

    /**
     * The same search over the four filter rows, starting at sortMenuFilterStartY.
     */
    private static int sortMenuFilterOptionAt(Bounds section, double localX, double localY) {
        Bounds menu = sortMenuBounds(section);
        int rowX = menu.x() + SORT_MENU_PADDING + 6;
        int rowWidth = menu.width() - ((SORT_MENU_PADDING + 6) * 2);
        int y = sortMenuFilterStartY(menu);
        for (int i = 0; i < FILTER_OPTION_COUNT; i++) {
            if (inside(localX, localY, rowX, y, rowWidth, SORT_MENU_ITEM_HEIGHT)) {
                return i;
            }
            y += SORT_MENU_ITEM_HEIGHT + SORT_MENU_ROW_GAP;
        }
        return -1;
    }

    /**
     * Maps a menu index to its toggle. The index order must match filterEnabled, filterLabel and
     * drawFilterIconOrText.
     */
    private static void toggleFilterOption(int index) {
        switch (index) {
            case 0 -> PcManagerState.toggleShinyFirst();
            case 1 -> PcManagerState.toggleLegendaryFirst();
            case 2 -> PcManagerState.toggleMythicalFirst();
            case 3 -> PcManagerState.toggleUltraBeastFirst();
            default -> {
            }
        }
    }

    /**
     * Reads the flags from the current sort options each time, so the menu always shows the stored
     * state.
     */
    private static boolean filterEnabled(int index) {
        return switch (index) {
            case 0 -> PcManagerState.getSortOptions().shinyFirst();
            case 1 -> PcManagerState.getSortOptions().legendaryFirst();
            case 2 -> PcManagerState.getSortOptions().mythicalFirst();
            case 3 -> PcManagerState.getSortOptions().ultraBeastFirst();
            default -> false;
        };
    }

    private static String filterLabel(int index) {
        return switch (index) {
            case 0 -> "Shiny";
            case 1 -> "Legendary";
            case 2 -> "Mythical";
            case 3 -> "Ultra Beast";
            default -> "";
        };
    }

    private static String filterBadge(int index) {
        return switch (index) {
            case 0 -> "Sh";
            case 1 -> "L";
            case 2 -> "M";
            case 3 -> "UB";
            default -> "";
        };
    }

    /**
     * Any mode name other than the three listed, including an unknown one, shows the alphabetical
     * badge. baseSortLabel uses the same fallback.
     */
    private static String baseSortBadge(String modeName) {
        if ("POKEDEX".equals(modeName)) return "#";
        if ("LEVEL".equals(modeName)) return "Lv";
        if ("IV_PERCENT".equals(modeName)) return "IV";
        return "A-Z";
    }

    private static String baseSortLabel(String modeName) {
        if ("POKEDEX".equals(modeName)) return "Pokedex";
        if ("LEVEL".equals(modeName)) return "Level";
        if ("IV_PERCENT".equals(modeName)) return "IV %";
        return "Alphabetical";
    }

    /**
     * Translates to (x, y) before scaling, so scale changes text size but not its anchor position.
     */
    private static void drawText(class_332 context, String text, int x, int y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_43470(text), 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * Draws three passes: a translucent dark copy offset by (1, 1), the text in its color, then a
     * copy one unit right at alpha 0x88, which thickens the strokes. The offsets are in scaled
     * text units.
     */
    private static void drawBubbleText(class_332 context, String text, int x, int y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_43470(text), 1, 1, 0xAA000000, false);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_43470(text), 0, 0, color, false);
        context.method_51439(class_310.method_1551().field_1772, class_2561.method_43470(text), 1, 0, withAlpha(color, 0x88), false);
        context.method_51448().method_22909();
    }

    /**
     * Width is measured unscaled and then multiplied by scale. For example, text 40 wide at scale
     * 0.62 rounds to 25, so it starts at centerX − 12.
     */
    private static void drawCenteredText(class_332 context, String text, int centerX, int y, int color, float scale) {
        int textWidth = class_310.method_1551().field_1772.method_1727(text);
        int scaledWidth = Math.round(textWidth * scale);
        drawText(context, text, centerX - scaledWidth / 2, y, color, scale);
    }

    private static void drawCenteredBubbleText(class_332 context, String text, int centerX, int y, int color, float scale) {
        int textWidth = class_310.method_1551().field_1772.method_1727(text);
        int scaledWidth = Math.round(textWidth * scale);
        drawBubbleText(context, text, centerX - scaledWidth / 2, y, color, scale);
    }

    /**
     * Replaces the top byte of an ARGB color and keeps only the low 8 bits of alpha. For example,
     * withAlpha(0xFF112233, 0x88) gives 0x88112233.
     */
    private static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * Converts an x/y/width/height rectangle into the corner form used by the fill call.
     */
    private static void fillRect(class_332 context, int x, int y, int width, int height, int color) {
        context.method_25294(x, y, x + width, y + height, color);
    }

    /**
     * Draws the top and left edges in the light color and the bottom and right edges in the dark
     * color, each one unit thick. Because the dark edges are drawn last, the top-right and
     * bottom-left corner pixels end up dark.
     */
    private static void borderRect(class_332 context, int x, int y, int width, int height, int lightColor, int darkColor) {
        context.method_25294(x, y, x + width, y + 1, lightColor);
        context.method_25294(x, y, x + 1, y + height, lightColor);
        context.method_25294(x, y + height - 1, x + width, y + height, darkColor);
        context.method_25294(x + width - 1, y, x + width, y + height, darkColor);
    }

    /**
     * Consumes every click inside the panel. Only the single row toggles the 100% IV pair filter
     * and reports the new state.
     */
    private static boolean handlePastureFilterPanelClick(double mouseX, double mouseY) {
        Bounds panel = pastureFilterPanelBounds();
        if (!inside(mouseX, mouseY, panel.x(), panel.y(), panel.width(), panel.height())) return false;

        float scale = uiScale();
        double localX = (mouseX - panel.x()) / scale;
        double localY = (mouseY - panel.y()) / scale;

        int rowX = 10;
        int rowY = 28;
        int rowW = PASTURE_FILTER_PANEL_WIDTH - 20;
        int rowH = 17;
        if (inside(localX, localY, rowX, rowY, rowW, rowH)) {
            PasturePairFilterState.togglePerfectIvOnly();
            PasturePairAssistSession.refreshVisibleResults();
            PcSortStatus.info(PasturePairFilterState.perfectIvOnly() ? "Pair filter: 100% IV only" : "Pair filter: any IV");
            return true;
        }
        return true;
    }

    /**
     * Places the switch left of the bar with a scaled gap of 8 and its top at the bar's top, since
     * the scaled 6 added and framePadY subtracted cancel. At scale 0.75 it is 102 × 45, so a bar
     * at x 186 puts it at 186 − 6 − 102 = 78, before the window clamp.
     */
    private static Bounds modeSwitchBounds() {
        float scale = uiScale();
        Bounds sortBar = bottomBarVisualBounds();
        int framePadX = Math.round(5.0F * scale);
        int framePadY = Math.round(6.0F * scale);
        int width = Math.round((MODE_SWITCH_WIDTH + 10) * scale);
        int height = Math.round(((MODE_SWITCH_BUTTON_HEIGHT * 2) + MODE_SWITCH_GAP + 12) * scale);
        int gap = Math.round(8.0F * scale);
        int x = sortBar.x() - gap - width;
        int y = sortBar.y() + Math.round(6.0F * scale) - framePadY;
        return clampBoundsToScreen(x, y, width, height);
    }

    private static Bounds pastureToggleBoundsRaw(int offsetX, int offsetY) {
        Bounds bottom = bottomBarVisualBounds();
        float scale = uiScale();
        int width = Math.round(PASTURE_TOGGLE_WIDTH * scale);
        int height = Math.round(PASTURE_TOGGLE_HEIGHT * scale);
        int x = bottom.x() - width - Math.round(8.0F * scale) + offsetX;
        int y = bottom.y() - height - Math.round(1.0F * scale) + offsetY;
        return new Bounds(x, y, width, height);
    }

    private static Bounds bottomBarVisualBoundsRaw(int offsetX, int offsetY) {
        int screenWidth = class_310.method_1551().method_22683().method_4486();
        int screenHeight = class_310.method_1551().method_22683().method_4502();
        int pcY = (screenHeight - PC_HEIGHT) / 2;
        int pcBottom = pcY + PC_HEIGHT;
        float scale = uiScale();
        int width = Math.round(BASE_BAR_WIDTH * scale);
        int height = Math.round(BASE_BAR_HEIGHT * scale);
        int x = (screenWidth - width) / 2 + offsetX;
        int y = pcBottom + BAR_MARGIN + offsetY;
        if (y + height > screenHeight - BAR_MARGIN) y = screenHeight - height - BAR_MARGIN;
        return new Bounds(x, y, width, height);
    }

    /**
     * Keeps a 4-pixel margin on every side. If the box is larger than the window minus 8, the max
     * with 4 wins and the box is pinned to the left or top edge.
     */
    private static Bounds clampBoundsToScreen(int x, int y, int width, int height) {
        int screenWidth = class_310.method_1551().method_22683().method_4486();
        int screenHeight = class_310.method_1551().method_22683().method_4502();
        int clampedX = Math.max(4, Math.min(x, screenWidth - width - 4));
        int clampedY = Math.max(4, Math.min(y, screenHeight - height - 4));
        return new Bounds(clampedX, clampedY, width, height);
    }

    private static Bounds pastureToggleBounds() {
        Bounds bottom = bottomBarVisualBounds();
        float scale = uiScale();
        int width = Math.round(PASTURE_TOGGLE_WIDTH * scale);
        int height = Math.round(PASTURE_TOGGLE_HEIGHT * scale);
        int x = bottom.x() - width - Math.round(8.0F * scale) + pastureUiOffsetX;
        int y = bottom.y() - height - Math.round(1.0F * scale) + pastureUiOffsetY;
        Bounds clamped = clampBoundsToScreen(x, y, width, height);
        return new Bounds(clamped.x(), clamped.y(), width, height);
    }

    /**
     * Centered horizontally in the window with its top at the bar's top. At scale 0.75 on a
     * 640-wide window it is 110 × 94 at x (640 − 110) / 2 = 265.
     */
    private static Bounds pastureSidePanelBounds() {
        Bounds bottom = bottomBarVisualBounds();
        int screenWidth = class_310.method_1551().method_22683().method_4486();
        float scale = uiScale();
        int width = Math.round(PASTURE_PANEL_WIDTH * scale);
        int height = Math.round(PASTURE_PANEL_HEIGHT * scale);
        int x = (screenWidth - width) / 2;
        int y = bottom.y();
        return clampPastureBoundsYLocked(x, y, width, height);
    }

    /**
     * Sits right of the side panel with a scaled gap of 6. Continuing the example: x = 265 + 110 +
     * 5 = 380 and width round(106.5) = 107.
     */
    private static Bounds pasturePairPanelBounds() {
        Bounds pasture = pastureSidePanelBounds();
        float scale = uiScale();
        int width = Math.round(PASTURE_PAIR_PANEL_WIDTH * scale);
        int height = Math.round(PASTURE_PAIR_PANEL_HEIGHT * scale);
        int gap = Math.round(6.0F * scale);
        int x = pasture.x() + pasture.width() + gap;
        int y = pasture.y();
        return clampPastureBoundsYLocked(x, y, width, height);
    }

    /**
     * Sits right of the pair panel with the same gap. In the example: x = 380 + 107 + 5 = 492,
     * width 102, ending at 594 within the 636 limit.
     */
    private static Bounds pastureFilterPanelBounds() {
        Bounds pairPanel = pasturePairPanelBounds();
        float scale = uiScale();
        int width = Math.round(PASTURE_FILTER_PANEL_WIDTH * scale);
        int height = Math.round(PASTURE_FILTER_PANEL_HEIGHT * scale);
        int gap = Math.round(6.0F * scale);
        int x = pairPanel.x() + pairPanel.width() + gap;
        int y = pairPanel.y();
        return clampPastureBoundsYLocked(x, y, width, height);
    }

    /**
     * The 4-pixel side margin matches clampBoundsToScreen, so the pasture panels and the mode
     * switch keep the same distance from the window edges.
     */
    private static Bounds clampPastureBoundsYLocked(int x, int y, int width, int height) {
        int screenWidth = class_310.method_1551().method_22683().method_4486();
        int clampedX = Math.max(4, Math.min(x, screenWidth - width - 4));

        // Only X is clamped to the screen; Y only keeps a top margin.
        int lockedY = Math.max(4, y);
        return new Bounds(clampedX, lockedY, width, height);
    }

    /**
     * Blank or null input shows "None". "#" becomes "P", and longer text is cut to maxLength − 1
     * characters plus an ellipsis. For example, "ABCDEFGHIJKL" with 10 becomes "ABCDEFGHI…", 10
     * characters in all.
     */
    private static String compactPastureText(String value, int maxLength) {
        if (value == null || value.isBlank()) return "None";
        String cleaned = value.replace("#", "P");
        if (cleaned.length() <= maxLength) return cleaned;
        return cleaned.substring(0, Math.max(1, maxLength - 1)) + "…";
    }

    /**
     * Puts the bar BAR_MARGIN below a vertically centered PC, pulled up if it would cross the
     * window bottom, then clamps it to the window. On a 640 × 360 window at scale 0.75 the bar is
     * 267 × 72. Its first y, 288, would end at 360, so it moves to 360 − 72 − 6 = 282, at x (640 −
     * 267) / 2 = 186.
     */
    private static Bounds bottomBarVisualBounds() {
        int screenWidth = class_310.method_1551().method_22683().method_4486();
        int screenHeight = class_310.method_1551().method_22683().method_4502();
        int pcY = (screenHeight - PC_HEIGHT) / 2;
        int pcBottom = pcY + PC_HEIGHT;
        float scale = uiScale();
        int width = Math.round(BASE_BAR_WIDTH * scale);
        int height = Math.round(BASE_BAR_HEIGHT * scale);
        int x = (screenWidth - width) / 2 + mainBarOffsetX;
        int y = pcBottom + BAR_MARGIN + mainBarOffsetY;
        if (y + height > screenHeight - BAR_MARGIN) y = screenHeight - height - BAR_MARGIN;
        Bounds clamped = clampBoundsToScreen(x, y, width, height);
        return new Bounds(clamped.x(), clamped.y(), width, height);
    }

    /**
     * Splits the bar into three equal sections with four 6-unit gaps: width (356 − 24) / 3 = 110
     * after integer division, height 86. Sections start at x 6, 122 and 238, so the last one ends
     * at 348 and leaves 8 units on the right.
     */
    private static Bounds sectionBounds(int index) {
        int gap = 6;
        int width = (BASE_BAR_WIDTH - gap * 4) / 3;
        int height = BASE_BAR_HEIGHT - 10;
        int x = gap + index * (width + gap);
        int y = 5;
        return new Bounds(x, y, width, height);
    }

    /**
     * Maps the integer read into configuredGuiScale to an overlay scale: 5 and above give 0.38, 4
     * gives 0.62, and every lower value, 0 included, gives 0.75.
     */
    private static float uiScale() {
        int configuredGuiScale = class_310.method_1551().field_1690.method_42474().method_41753();
        if (configuredGuiScale >= 5) return 0.38F;
        if (configuredGuiScale == 4) return 0.62F;
        return 0.75F;
    }

    private static boolean insideBounds(double mouseX, double mouseY, Bounds bounds) {
        return inside(mouseX, mouseY, bounds.x(), bounds.y(), bounds.width(), bounds.height());
    }

    /**
     * Both edges are inclusive, so a rectangle of width w accepts w + 1 integer positions. Where
     * two rectangles touch, whichever the caller tests first wins.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Plain rectangle. It holds screen pixels or unscaled local units depending on which helper
     * built it.
     */
    private record Bounds(int x, int y, int width, int height) {
    }
}
