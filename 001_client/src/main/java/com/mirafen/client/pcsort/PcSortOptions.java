/*
 * One immutable set of sort choices: the base mode and the enabled filters in the order they were
 * turned on, which is their priority. The no-argument form is alphabetical with no filters.
 */
package com.mirafen.client.pcsort;

import java.util.ArrayList;
import java.util.List;

public record PcSortOptions(PcBaseSortMode baseSortMode, List<PcSortFilter> filterPriority) {

    public PcSortOptions {
        baseSortMode = baseSortMode == null ? PcBaseSortMode.ALPHABETICAL : baseSortMode;
        filterPriority = filterPriority == null ? List.of() : List.copyOf(filterPriority);
    }

    public PcSortOptions() {
        this(PcBaseSortMode.ALPHABETICAL, List.of());
    }

    public PcSortOptions withBaseSortMode(PcBaseSortMode mode) {
        return new PcSortOptions(mode, filterPriority);
    }

    /**
     * Turning a filter on appends it as the lowest priority; turning it off removes it and moves
     * the later ones up.
     */
    public PcSortOptions toggleFilter(PcSortFilter filter) {
        List<PcSortFilter> filters = new ArrayList<>(filterPriority);
        if (!filters.remove(filter)) {
            filters.add(filter);
        }
        return new PcSortOptions(baseSortMode, filters);
    }

    public boolean shinyFirst() {
        return filterPriority.contains(PcSortFilter.SHINY);
    }

    public boolean legendaryFirst() {
        return filterPriority.contains(PcSortFilter.LEGENDARY);
    }

    public boolean mythicalFirst() {
        return filterPriority.contains(PcSortFilter.MYTHICAL);
    }

    public boolean ultraBeastFirst() {
        return filterPriority.contains(PcSortFilter.ULTRA_BEAST);
    }
}
