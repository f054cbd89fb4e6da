/*
 * Holds a single on/off perfect-IV filter for pair candidates. An entry counts as perfect when its
 * IV sum equals PERFECT_TOTAL_IV. The sum is read live from the entry's Pokemon when possible, and
 * otherwise from the entry's stored totalIv.
 */
package com.mirafen.client.pasture;

import com.mirafen.client.pcsearch.PcSearchResultEntry;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;

public final class PasturePairFilterState {
    /**
     * 186 is six stats at 31 each.
     */
    private static final int PERFECT_TOTAL_IV = 186;

    private static boolean perfectIvOnly = false;

    private PasturePairFilterState() {
    }

    public static boolean perfectIvOnly() {
        return perfectIvOnly;
    }

    public static void togglePerfectIvOnly() {
        perfectIvOnly = !perfectIvOnly;
    }

    public static String ivLabel() {
        return perfectIvOnly ? "100% ON" : "Any";
    }

    /**
     * There are only two states, so cycling is the same as toggling.
     */
    public static void cycleIvRange() {
        togglePerfectIvOnly();
    }

    public static boolean passes(PcSearchResultEntry entry) {
        if (entry == null) {
            return false;
        }

        if (!perfectIvOnly) {
            return true;
        }

        return isPerfectIv(entry);
    }

    public static boolean isPerfectIv(PcSearchResultEntry entry) {
        if (entry == null) {
            return false;
        }

        // -1 means no live value; any real sum is at least zero. A live sum overrides the stored
        // one. Example: live 186 with stored 180 passes.
        int liveTotal = liveRawTotalIv(entry.pokemon());

        if (liveTotal >= 0) {
            return liveTotal == PERFECT_TOTAL_IV;
        }

        return entry.totalIv() == PERFECT_TOTAL_IV;
    }

    private static int liveRawTotalIv(Pokemon pokemon) {
        if (pokemon == null || pokemon.getIvs() == null) {
            return -1;
        }

        // Any failure while reading, such as an absent stat, returns -1, so the stored total is
        // used instead.
        try {
            return pokemon.getIvs().get(Stats.HP).intValue()
                    + pokemon.getIvs().get(Stats.ATTACK).intValue()
                    + pokemon.getIvs().get(Stats.DEFENCE).intValue()
                    + pokemon.getIvs().get(Stats.SPECIAL_ATTACK).intValue()
                    + pokemon.getIvs().get(Stats.SPECIAL_DEFENCE).intValue()
                    + pokemon.getIvs().get(Stats.SPEED).intValue();
        } catch (Exception ignored) {
            return -1;
        }
    }
}
