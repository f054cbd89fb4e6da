/*
 * The PC-wide search shown on top of the PC boxes. Results are either the matches of the typed
 * query or a custom page (pair assist partners), laid out 30 to a page starting at the box that was
 * viewed when they were shown; the box arrows then turn the pages, the first following the last.
 * entryAtVisualPosition maps a viewed slot back to its result, so clicks act on the Pokémon's real
 * slot. The index of the PC is cached and rebuilt when the PC object or its contents change;
 * cacheRevision counts the rebuilds, and query results are recomputed on each one.
 */
package com.mirafen.client.pcsearch;

import com.mirafen.client.pcmenu.PcCurrentBoxResolver;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

public final class PcSearchSession {

    private static final int SLOTS_PER_BOX = 30;

    private static ClientPC indexedPc = null;
    private static long indexedContents = 0L;
    private static PcSearchIndex index = PcSearchIndex.build(null);
    private static long revision = 0L;

    private static String query = "";
    private static boolean customResults = false;
    private static String title = "";
    private static List<PcSearchResultEntry> results = List.of();
    private static long resultsRevision = -1L;
    private static int firstPageBox = 0;

    private PcSearchSession() {
    }

    public static PcSearchIndex currentIndex(ClientPC pc) {
        refreshIndex(pc);
        return index;
    }

    public static long cacheRevision() {
        return revision;
    }

    /**
     * Called every frame: keeps the index current and the query results in step with it.
     */
    public static void tick(ClientPC pc) {
        refreshIndex(pc);

        if (!customResults && !query.isEmpty() && resultsRevision != revision) {
            results = index.search(query);
            resultsRevision = revision;
        }
    }

    /**
     * A typed query replaces whatever page is shown; a cleared query ends a query search but
     * leaves a custom page up.
     */
    public static void setQuery(PCGUI pcGui, String text) {
        String trimmed = text == null ? "" : text.trim();

        if (trimmed.isEmpty()) {
            if (!customResults) {
                clearGlobalSearch();
            }
            return;
        }

        query = trimmed;
        customResults = false;
        title = "Search: " + trimmed;
        firstPageBox = PcCurrentBoxResolver.currentViewedBoxIndex(pcGui);
        refreshIndex(pcGui.getPc());
        results = index.search(query);
        resultsRevision = revision;
    }

    public static void showCustomVirtualResults(ClientPC pc, String pageTitle, List<PcSearchResultEntry> entries) {
        refreshIndex(pc);
        query = "";
        customResults = true;
        title = pageTitle == null ? "" : pageTitle;
        results = entries == null ? List.of() : new ArrayList<>(entries);
        firstPageBox = class_310.method_1551().field_1755 instanceof PCGUI pcGui
                ? PcCurrentBoxResolver.currentViewedBoxIndex(pcGui)
                : 0;
    }

    public static void clearGlobalSearch() {
        query = "";
        customResults = false;
        title = "";
        results = List.of();
        resultsRevision = -1L;
    }

    public static boolean isActive() {
        return customResults || !query.isEmpty();
    }

    public static boolean isCustomVirtualResults() {
        return customResults;
    }

    public static String title() {
        return title;
    }

    public static int resultCount() {
        return results.size();
    }

    /**
     * One-based page shown in the given box; after the last page the next box shows the first.
     */
    public static int pageNumber(int viewedBox) {
        return Math.floorMod(viewedBox - firstPageBox, pageCount()) + 1;
    }

    public static int pageCount() {
        return Math.max(1, (results.size() + SLOTS_PER_BOX - 1) / SLOTS_PER_BOX);
    }

    public static PcSearchResultEntry entryAtVisualPosition(PCPosition visualPosition) {
        if (!isActive() || visualPosition == null) {
            return null;
        }

        int resultIndex = Math.floorMod(visualPosition.getBox() - firstPageBox, pageCount()) * SLOTS_PER_BOX + visualPosition.getSlot();
        return resultIndex >= 0 && resultIndex < results.size() ? results.get(resultIndex) : null;
    }

    private static void refreshIndex(ClientPC pc) {
        long contents = contentsSignature(pc);
        if (pc == indexedPc && contents == indexedContents) {
            return;
        }

        indexedPc = pc;
        indexedContents = contents;
        index = PcSearchIndex.build(pc);
        revision++;
    }

    /**
     * Folds every occupied slot's position and Pokémon UUID into one number, so a move, swap,
     * release or new Pokémon changes it.
     */
    private static long contentsSignature(ClientPC pc) {
        if (pc == null) {
            return 0L;
        }

        long signature = 17L;
        int boxCount = pc.getBoxes().size();
        for (int box = 0; box < boxCount; box++) {
            for (int slot = 0; slot < SLOTS_PER_BOX; slot++) {
                Pokemon pokemon = pc.get(new PCPosition(box, slot));
                if (pokemon != null && pokemon.getUuid() != null) {
                    signature = signature * 31L + (box * SLOTS_PER_BOX + slot) * 1_000_003L + pokemon.getUuid().hashCode();
                }
            }
        }
        return signature;
    }
}
