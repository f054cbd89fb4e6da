/*
 * Runs the partner-picking step of building a pasture pair. start stores the chosen base Pokémon
 * and the candidate list, then shows candidates as custom virtual search results. chooseCandidate
 * turns a clicked result into a pair in PasturePairQueue and ends the session, while clear ends it
 * without adding a pair. All state is static, so only one session exists at a time.
 * refreshVisibleResults rebuilds the shown page from the stored candidates under the current
 * perfect-IV filter.
 */
package com.mirafen.client.pasture;

import com.mirafen.client.pcsearch.PcSearchResultEntry;
import com.mirafen.client.pcsearch.PcSearchSession;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.storage.ClientPC;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PasturePairAssistSession {
    private static boolean active = false;

    private static UUID basePokemonUuid = null;
    private static PCPosition basePosition = null;
    /**
     * "Pokemon" is the fallback display name; clear restores it.
     */
    private static String baseSpeciesName = "Pokemon";

    private static ClientPC activePc = null;
    /**
     * The session's own copy of all candidates, so the filter can be reapplied later without the
     * caller's list.
     */
    private static final List<PcSearchResultEntry> defaultCandidates = new ArrayList<>();

    private PasturePairAssistSession() {
    }

    public static boolean isActive() {
        return active;
    }

    public static String statusText() {
        if (!active) {
            return "Pick 1";
        }

        return "Pick partner";
    }

    public static void start(
            ClientPC pc,
            UUID baseUuid,
            PCPosition basePcPosition,
            String baseName,
            List<PcSearchResultEntry> allDefaultCandidates,
            List<PcSearchResultEntry> visibleCandidates
    ) {
        // Incomplete input ends any running session instead of starting a half-filled one.
        // clear(false) leaves whatever virtual results are on screen.
        if (pc == null || baseUuid == null || basePcPosition == null || allDefaultCandidates == null) {
            clear(false);
            return;
        }

        active = true;

        activePc = pc;
        basePokemonUuid = baseUuid;
        basePosition = basePcPosition;
        baseSpeciesName = safeName(baseName);

        defaultCandidates.clear();
        defaultCandidates.addAll(allDefaultCandidates);

        // The visible list is shown exactly as passed; the IV filter is applied only when
        // refreshVisibleResults runs.
        showVisibleResults(visibleCandidates);
    }

    public static void refreshVisibleResults() {
        if (!active || activePc == null) {
            return;
        }

        showVisibleResults(filteredDefaultCandidates());
    }

    private static List<PcSearchResultEntry> filteredDefaultCandidates() {
        if (!PasturePairFilterState.perfectIvOnly()) {
            // A fresh list is returned in both branches, so the shown results never share the
            // stored list.
            return new ArrayList<>(defaultCandidates);
        }

        List<PcSearchResultEntry> filtered = new ArrayList<>();

        for (PcSearchResultEntry entry : defaultCandidates) {
            if (PasturePairFilterState.isPerfectIv(entry)) {
                filtered.add(entry);
            }
        }

        return filtered;
    }

    private static void showVisibleResults(List<PcSearchResultEntry> visibleCandidates) {
        if (activePc == null) {
            return;
        }

        // The title follows the filter state, and a null list is shown as an empty page.
        PcSearchSession.showCustomVirtualResults(
                activePc,
                PasturePairFilterState.perfectIvOnly()
                        ? "Pick 100% Partner"
                        : "Pick Partner",
                visibleCandidates == null
                        ? List.of()
                        : new ArrayList<>(visibleCandidates)
        );
    }

    public static PasturePairSelectionManager.AutoPairResult chooseCandidate(PCPosition visualPosition) {
        if (!active) {
            return PasturePairSelectionManager.AutoPairResult.fail("Pick a Pokémon first");
        }

        // The click is resolved by its position on the result page. An entry without a UUID or an
        // original PC position cannot form a pair.
        PcSearchResultEntry entry = PcSearchSession.entryAtVisualPosition(visualPosition);

        if (entry == null || entry.pokemonUuid() == null || entry.originalPosition() == null) {
            return PasturePairSelectionManager.AutoPairResult.fail("Choose a partner from the result page");
        }

        // Pairing the base with itself is refused, checked by UUID.
        if (entry.pokemonUuid().equals(basePokemonUuid)) {
            return PasturePairSelectionManager.AutoPairResult.fail("Choose a different Pokémon");
        }

        PasturePairQueue.addPair(
                basePokemonUuid,
                basePosition,
                baseSpeciesName,
                entry.pokemonUuid(),
                entry.originalPosition(),
                entry.speciesName()
        );

        // The message is built before clear, because clear resets baseSpeciesName to "Pokemon".
        String message = "Pair added: " + baseSpeciesName + " + " + safeName(entry.speciesName());

        // Ends the session and removes the virtual results if they are still the custom page.
        clear(true);

        return PasturePairSelectionManager.AutoPairResult.success(message);
    }

    public static void clear(boolean clearVirtualResults) {
        active = false;

        activePc = null;
        basePokemonUuid = null;
        basePosition = null;
        baseSpeciesName = "Pokemon";

        defaultCandidates.clear();

        if (clearVirtualResults && PcSearchSession.isCustomVirtualResults()) {
            PcSearchSession.clearGlobalSearch();
        }
    }

    private static String safeName(String value) {
        if (value == null || value.isBlank()) {
            return "Pokemon";
        }

        return value;
    }
}
