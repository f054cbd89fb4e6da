/*
 * Builds the ordering for sort keys. The first level is a filter tier computed from the enabled
 * filters, so chosen categories come first. After that comes a base comparator picked by the sort
 * mode, which always ends on the UUID string so distinct keys never tie. Null options fall back to
 * a default PcSortOptions.
 */
package com.mirafen.client.pcsort;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class PcSortComparator {

    private PcSortComparator() {
    }

    public static Comparator<PcSortKey> comparator(PcSortOptions options) {
        PcSortOptions activeOptions = options == null
                ? new PcSortOptions()
                : options;

        return Comparator
                .comparingInt((PcSortKey key) -> filterPriorityTier(key, activeOptions))
                .thenComparing(baseComparator(activeOptions.baseSortMode()));
    }

    // Lower tier sorts first; with shiny and rare filters enabled, shiny rares come first,
    // then any shiny, then the remaining rares.
    private static int filterPriorityTier(PcSortKey key, PcSortOptions options) {
        List<PcSortFilter> enabledFilters = options.filterPriority();

        // With no filters, every key gets tier 0 and only the base comparator decides the order.
        if (enabledFilters.isEmpty()) {
            return 0;
        }

        boolean shinyEnabled = enabledFilters.contains(PcSortFilter.SHINY);
        List<PcSortFilter> rareFilters = enabledRareFilters(enabledFilters);

        int tier = 0;

        // For example, with SHINY, LEGENDARY and MYTHICAL enabled, a shiny legendary gets 0, a
        // shiny mythical 1, any other shiny 2, a legendary 3, a mythical 4 and everything else 5.
        if (shinyEnabled && !rareFilters.isEmpty()) {
            for (PcSortFilter rareFilter : rareFilters) {
                // A key matching several rare filters takes the earliest one in list order.
                if (matchesFilter(key, rareFilter) && key.shiny()) {
                    return tier;
                }

                tier++;
            }

            if (key.shiny()) {
                return tier;
            }

            tier++;

            for (PcSortFilter rareFilter : rareFilters) {
                if (matchesFilter(key, rareFilter)) {
                    return tier;
                }

                tier++;
            }

            return tier;
        }

        // Without both shiny and rare filters, the tier is the index of the first matching filter.
        // With only [SHINY], shinies get 0 and the rest get 1. A null entry still uses up a tier.
        for (PcSortFilter filter : enabledFilters) {
            if (matchesFilter(key, filter)) {
                return tier;
            }

            tier++;
        }

        return tier;
    }

    private static List<PcSortFilter> enabledRareFilters(List<PcSortFilter> enabledFilters) {
        List<PcSortFilter> rareFilters = new ArrayList<>();

        for (PcSortFilter filter : enabledFilters) {
            // isRareCategory decides which filters join the shiny-and-rare tiers; null entries are
            // dropped.
            if (filter != null && filter.isRareCategory()) {
                rareFilters.add(filter);
            }
        }

        return rareFilters;
    }

    private static boolean matchesFilter(PcSortKey key, PcSortFilter filter) {
        if (key == null || filter == null) {
            return false;
        }

        // Null keys and filters return false above, because a switch on a null enum would throw.
        return switch (filter) {
            case SHINY -> key.shiny();
            case LEGENDARY -> key.legendary();
            case MYTHICAL -> key.mythical();
            case ULTRA_BEAST -> key.ultraBeast();
        };
    }

    /**
     * Names compare case-insensitively, and total IV and level always sort highest first. Every
     * mode ends with the UUID string as the final tie-break.
     */
    private static Comparator<PcSortKey> baseComparator(PcBaseSortMode mode) {
        return switch (mode) {
            case ALPHABETICAL -> Comparator
                    .comparing(PcSortKey::speciesName, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(Comparator.comparingInt(PcSortKey::totalIv).reversed())
                    .thenComparing(Comparator.comparingInt(PcSortKey::level).reversed())
                    .thenComparingInt(PcSortKey::pokedexNumber)
                    .thenComparing(key -> key.uuid().toString());

            case POKEDEX -> Comparator
                    .comparingInt(PcSortKey::pokedexNumber)
                    .thenComparing(PcSortKey::speciesName, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(Comparator.comparingInt(PcSortKey::totalIv).reversed())
                    .thenComparing(Comparator.comparingInt(PcSortKey::level).reversed())
                    .thenComparing(key -> key.uuid().toString());

            // reversed() here applies only to level, so 50 sorts before 12, while the later keys
            // stay ascending.
            case LEVEL -> Comparator
                    .comparingInt(PcSortKey::level)
                    .reversed()
                    .thenComparing(PcSortKey::speciesName, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(Comparator.comparingInt(PcSortKey::totalIv).reversed())
                    .thenComparingInt(PcSortKey::pokedexNumber)
                    .thenComparing(key -> key.uuid().toString());

            case IV_PERCENT -> Comparator
                    .comparingInt(PcSortKey::totalIv)
                    .reversed()
                    .thenComparing(PcSortKey::speciesName, String.CASE_INSENSITIVE_ORDER)
                    .thenComparingInt(PcSortKey::pokedexNumber)
                    .thenComparing(Comparator.comparingInt(PcSortKey::level).reversed())
                    .thenComparing(key -> key.uuid().toString());
        };
    }
}
