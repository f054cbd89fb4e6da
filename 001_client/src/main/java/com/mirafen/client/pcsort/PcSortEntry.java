/*
 * One occupied PC slot as read when a sort, selection or release starts: where it was, which
 * Pokémon sat there and its species id.
 */
package com.mirafen.client.pcsort;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

public record PcSortEntry(PCPosition position, UUID pokemonUuid, String speciesId, Pokemon pokemon) {
}
