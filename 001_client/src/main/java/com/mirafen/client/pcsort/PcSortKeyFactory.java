/*
 * Reads the values a sort compares from an entry's Pokémon: species name and national dex number,
 * level, IV total, shininess and the legendary, mythical and ultra beast labels. A Pokémon without
 * a species keeps the entry's species id and dex number 0.
 */
package com.mirafen.client.pcsort;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

public final class PcSortKeyFactory {

    private static final Stats[] IV_STATS = {
            Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED
    };

    private PcSortKeyFactory() {
    }

    public static PcSortKey create(PcSortEntry entry) {
        Pokemon pokemon = entry.pokemon();
        Species species = pokemon.getSpecies();

        return new PcSortKey(
                entry,
                species == null ? entry.speciesId() : species.getName(),
                species == null ? 0 : species.getNationalPokedexNumber(),
                pokemon.getLevel(),
                totalIv(pokemon),
                pokemon.getShiny(),
                pokemon.isLegendary(),
                pokemon.isMythical(),
                pokemon.isUltraBeast(),
                entry.pokemonUuid()
        );
    }

    /**
     * Sum of the six IVs, a missing one counting as 0; 186 is a perfect Pokémon.
     */
    public static int totalIv(Pokemon pokemon) {
        if (pokemon == null || pokemon.getIvs() == null) {
            return 0;
        }

        int total = 0;
        for (Stats stat : IV_STATS) {
            Integer value = pokemon.getIvs().get(stat);
            total += value == null ? 0 : value;
        }
        return total;
    }
}
