/*
 * Holds the values a PC entry is sorted by, with the entry itself kept so the sorted order leads
 * back to its slot.
 */
package com.mirafen.client.pcsort;

import java.util.UUID;

public record PcSortKey(
        PcSortEntry entry,
        String speciesName,
        int pokedexNumber,
        int level,
        int totalIv,
        boolean shiny,
        boolean legendary,
        boolean mythical,
        boolean ultraBeast,
        UUID uuid
) {
}
