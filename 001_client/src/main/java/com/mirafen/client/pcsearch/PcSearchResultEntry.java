/*
 * One Pokémon found in the PC: where it really sits, the Pokémon itself, its species name and its
 * IV total as read when the index was built.
 */
package com.mirafen.client.pcsearch;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

public record PcSearchResultEntry(
        UUID pokemonUuid,
        PCPosition originalPosition,
        Pokemon pokemon,
        String speciesName,
        int totalIv
) {
}
