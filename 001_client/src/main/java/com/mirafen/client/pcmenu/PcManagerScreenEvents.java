/*
 * Joins the mod to the game. On every Cobblemon PC screen it adds, through Fabric's screen events:
 * a render pass over the 30 viewed box slots (search pages, selection, pair badges, slot glow and
 * the hovered Pokémon for the info panel) followed by the tool overlay; mouse clicks for the
 * overlay and then for the slots; key presses for the overlay. Typed characters reach the overlay
 * through KeyboardHandlerMixin, as Fabric has no screen event for them. Closing the PC ends a
 * search, a pair assist page, range typing and the release popup. A right click on a block side is
 * reported to PastureAutoPlaceController as a possible placement of the block next to it.
 */
package com.mirafen.client.pcmenu;

import com.mirafen.client.PcOtOverlayRenderer;
import com.mirafen.client.pasture.PastureAutoPlaceController;
import com.mirafen.client.pasture.PastureModeState;
import com.mirafen.client.pasture.PasturePairAssistFeedback;
import com.mirafen.client.pasture.PasturePairAssistSession;
import com.mirafen.client.pasture.PasturePairSelectionManager;
import com.mirafen.client.pcsearch.PcSearchResultEntry;
import com.mirafen.client.pcsearch.PcSearchSession;
import com.mirafen.client.slot.PcSlotHighlighter;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class PcManagerScreenEvents {

    /**
     * Cobblemon's PC layout: the 349 × 205 screen is centred, its box grid starts 92 right and 38
     * down from the screen corner, and holds 6 × 5 slots of 25 pixels, 27 apart.
     */
    private static final int PC_WIDTH = 349;
    private static final int PC_HEIGHT = 205;
    private static final int GRID_OFFSET_X = 92;
    private static final int GRID_OFFSET_Y = 38;
    private static final int GRID_COLUMNS = 6;
    private static final int SLOTS_PER_BOX = 30;
    private static final int SLOT_SIZE = 25;
    private static final int SLOT_STEP = 27;

    private PcManagerScreenEvents() {
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof PCGUI pcGui)) {
                return;
            }

            ScreenEvents.afterRender(screen).register((current, context, mouseX, mouseY, tickDelta) -> {
                renderSlots(pcGui, context);
                PcManagerOverlay.render(pcGui, context, mouseX, mouseY);
            });
            ScreenMouseEvents.allowMouseClick(screen).register((current, mouseX, mouseY, button) ->
                    !PcManagerOverlay.handleClick(pcGui, mouseX, mouseY, button) && !handleSlotClick(pcGui, mouseX, mouseY));
            ScreenKeyboardEvents.allowKeyPress(screen).register((current, key, scancode, modifiers) ->
                    !PcManagerOverlay.handleKeyPressed(pcGui, key, scancode, modifiers));
            ScreenEvents.remove(screen).register(current -> {
                PcSearchSession.clearGlobalSearch();
                PasturePairAssistSession.clear(false);
                PcManagerState.cancelRangeEditing();
                PcManagerState.setConfirmingRelease(false);
            });
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (world.method_8608()) {
                class_2338 clicked = hitResult.method_17777();
                // Opening an existing pasture is no placement.
                if (!world.method_8320(clicked).method_26204().getClass().getName().toLowerCase().contains("pasture")) {
                    PastureAutoPlaceController.onPossibleBlockPlaced(clicked.method_10093(hitResult.method_17780()));
                }
            }
            return class_1269.field_5811;
        });
    }

    private static void renderSlots(PCGUI pcGui, class_332 context) {
        int viewedBox = PcCurrentBoxResolver.currentViewedBoxIndex(pcGui);
        boolean searching = PcSearchSession.isActive();
        boolean pastureMode = PcFeatureModeState.isPastureMode();
        int gridX = gridX();
        int gridY = gridY();

        if (searching) {
            String page = "Page " + PcSearchSession.pageNumber(viewedBox) + "/" + PcSearchSession.pageCount();
            context.method_51439(class_310.method_1551().field_1772, class_2561.method_43470(PcSearchSession.title() + " (" + PcSearchSession.resultCount() + ") " + page),
                    gridX, gridY - 10, -1, true);
        }

        for (int slot = 0; slot < SLOTS_PER_BOX; slot++) {
            int x = gridX + (slot % GRID_COLUMNS) * SLOT_STEP;
            int y = gridY + (slot / GRID_COLUMNS) * SLOT_STEP;
            PCPosition visual = new PCPosition(viewedBox, slot);
            Pokemon pokemon = visiblePokemon(pcGui, visual);

            if (searching) {
                // The result page covers the real box underneath.
                context.method_25294(x, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xE0202830);
                if (pokemon != null) {
                    PcSearchResultEntry entry = PcSearchSession.entryAtVisualPosition(visual);
                    context.method_51439(class_310.method_1551().field_1772, class_2561.method_43470(entry.speciesName()), x + 1, y + 8, -1, false);
                }
            }

            if (pokemon != null) {
                if (!pastureMode && PcSelectionManager.isSelected(pokemon.getUuid())) {
                    drawOutline(context, x, y, 0xFF66CCFF);
                }
                if (pastureMode) {
                    Integer badge = PasturePairSelectionManager.badgeNumberFor(pokemon.getUuid());
                    if (badge != null) {
                        context.method_51439(class_310.method_1551().field_1772, class_2561.method_43470("#" + badge), x + 1, y + 1, 0xFFFFD060, true);
                    }
                    if (PasturePairAssistFeedback.isFlashing(pokemon.getUuid())) {
                        context.method_25294(x, y, x + SLOT_SIZE, y + SLOT_SIZE, 0x80FF3030);
                    }
                }
                PcSlotHighlighter.render(context, pokemon, x, y);
            }

            if (PcOtOverlayRenderer.isMouseOverSlot(x, y)) {
                PcOtOverlayRenderer.recordHoveredPokemon(context, pokemon);
            }
        }
    }

    /**
     * Returns true when the slot click was used. In pasture mode with the pasture tools on, a
     * click on a Pokémon builds pairs by hand or, with Pair Assist on, any click starts an assist
     * or picks the partner from its result page. In sort mode a click selects while multi-select
     * is on. A click on a search page is always kept from the PC, since the slot underneath holds
     * another Pokémon.
     */
    private static boolean handleSlotClick(PCGUI pcGui, double mouseX, double mouseY) {
        int slot = slotAt(mouseX, mouseY);
        if (slot < 0) {
            return false;
        }

        PCPosition visual = new PCPosition(PcCurrentBoxResolver.currentViewedBoxIndex(pcGui), slot);
        Pokemon pokemon = visiblePokemon(pcGui, visual);

        if (PcFeatureModeState.isPastureMode()) {
            if (!PastureModeState.isEnabled()) {
                return PcSearchSession.isActive();
            }

            if (PastureModeState.isPairAssistEnabled()) {
                PasturePairSelectionManager.AutoPairResult result = PasturePairAssistSession.isActive() && PcSearchSession.isCustomVirtualResults()
                        ? PasturePairSelectionManager.choosePairAssistCandidate(visual)
                        : PasturePairSelectionManager.startPairAssist(pokemon, visual, pcGui.getPc());
                if (result.success()) {
                    PcSortStatus.info(result.message());
                } else {
                    PcSortStatus.error(result.message());
                }
                return true;
            }
            return PasturePairSelectionManager.toggle(pokemon, visual) || PcSearchSession.isActive();
        }

        if (!PcManagerState.isMultiSelectEnabled() && !PcSearchSession.isActive()) {
            return false;
        }

        PcSearchResultEntry entry = PcSearchSession.entryAtVisualPosition(visual);
        PcSelectionManager.toggle(pokemon, entry == null ? visual : entry.originalPosition());
        return true;
    }

    /**
     * On a search page the slot shows its result's Pokémon; otherwise the PC's own.
     */
    private static Pokemon visiblePokemon(PCGUI pcGui, PCPosition visual) {
        if (PcSearchSession.isActive()) {
            PcSearchResultEntry entry = PcSearchSession.entryAtVisualPosition(visual);
            return entry == null ? null : entry.pokemon();
        }
        return pcGui.getPc().get(visual);
    }

    private static int slotAt(double mouseX, double mouseY) {
        int localX = (int) Math.floor(mouseX) - gridX();
        int localY = (int) Math.floor(mouseY) - gridY();
        if (localX < 0 || localY < 0) {
            return -1;
        }

        int column = localX / SLOT_STEP;
        int row = localY / SLOT_STEP;
        if (column >= GRID_COLUMNS || row >= SLOTS_PER_BOX / GRID_COLUMNS
                || localX % SLOT_STEP >= SLOT_SIZE || localY % SLOT_STEP >= SLOT_SIZE) {
            return -1;
        }
        return row * GRID_COLUMNS + column;
    }

    private static int gridX() {
        return (class_310.method_1551().method_22683().method_4486() - PC_WIDTH) / 2 + GRID_OFFSET_X;
    }

    private static int gridY() {
        return (class_310.method_1551().method_22683().method_4502() - PC_HEIGHT) / 2 + GRID_OFFSET_Y;
    }

    private static void drawOutline(class_332 context, int x, int y, int color) {
        context.method_25294(x, y, x + SLOT_SIZE, y + 1, color);
        context.method_25294(x, y + SLOT_SIZE - 1, x + SLOT_SIZE, y + SLOT_SIZE, color);
        context.method_25294(x, y + 1, x + 1, y + SLOT_SIZE - 1, color);
        context.method_25294(x + SLOT_SIZE - 1, y + 1, x + SLOT_SIZE, y + SLOT_SIZE - 1, color);
    }
}
