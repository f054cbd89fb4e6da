/*
 * Every Pokémon of one PC in box and slot order, read once so searches and pair assist do not walk
 * the boxes again. search keeps the entries whose species name contains every word of the query,
 * ignoring case.
 */
package com.mirafen.client.pcsearch;

import com.mirafen.client.pcsort.PcSortKeyFactory;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds an immutable snapshot of one PC by scanning each box's 30 slots in order and turning
 * every occupied slot into a result entry. search filters that snapshot and all returns it whole.
 * A null PC gives an empty index, which is what PcSearchSession starts from.
 */
public final class PcSearchIndex {

    private static final int SLOTS_PER_BOX = 30;

    private final List<PcSearchResultEntry> entries;

    private PcSearchIndex(List<PcSearchResultEntry> entries) {
        // List.copyOf makes the stored list unmodifiable, so all can hand it out directly without
        // any caller changing the index.
        this.entries = List.copyOf(entries);
    }

    public static PcSearchIndex build(ClientPC pc) {
        List<PcSearchResultEntry> entries = new ArrayList<>();
        // A null PC counts as zero boxes, so the loops never run and pc.get is never called on
        // null.
        int boxCount = pc == null ? 0 : pc.getBoxes().size();

        for (int box = 0; box < boxCount; box++) {
            for (int slot = 0; slot < SLOTS_PER_BOX; slot++) {
                PCPosition position = new PCPosition(box, slot);
                Pokemon pokemon = pc.get(position);
                if (pokemon == null) {
                    continue;
                }

                // A Pokémon without a species is listed under the name Pokemon, so search still
                // has a string to match against.
                entries.add(new PcSearchResultEntry(
                        pokemon.getUuid(),
                        position,
                        pokemon,
                        pokemon.getSpecies() == null ? "Pokemon" : pokemon.getSpecies().getName(),
                        PcSortKeyFactory.totalIv(pokemon)
                ));
            }
        }

        return new PcSearchIndex(entries);
    }

    public List<PcSearchResultEntry> all() {
        return entries;
    }

    public List<PcSearchResultEntry> search(String query) {
        // Trimming before the split keeps leading spaces from producing an empty first word: "
        // pika chu " becomes pika and chu, and only names containing both match. A blank query
        // splits into one empty word, which every name contains, so it matches every entry.
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<PcSearchResultEntry> matches = new ArrayList<>();

        for (PcSearchResultEntry entry : entries) {
            String name = entry.speciesName().toLowerCase(Locale.ROOT);
            boolean matchesAll = true;
            for (String word : words) {
                if (!name.contains(word)) {
                    matchesAll = false;
                    break;
                }
            }
            if (matchesAll) {
                matches.add(entry);
            }
        }

        return matches;
    }
}
