/*
 * The Pokémon picked for Move and Release, keyed by UUID in click order, each with the real PC
 * position it was picked at (a search result's original slot, not the page slot it was shown in).
 */
package com.mirafen.client.pcmenu;

import com.mirafen.client.pcsort.PcSortEntry;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PcSelectionManager {

    private static final Map<UUID, PcSortEntry> SELECTED = new LinkedHashMap<>();

    private PcSelectionManager() {
    }

    /**
     * Adds the Pokémon, or removes it when it is already selected. Returns true when it is
     * selected afterwards.
     */
    public static boolean toggle(Pokemon pokemon, PCPosition position) {
        if (pokemon == null || pokemon.getUuid() == null || position == null) {
            return false;
        }

        UUID uuid = pokemon.getUuid();
        if (SELECTED.remove(uuid) != null) {
            return false;
        }

        SELECTED.put(uuid, new PcSortEntry(position, uuid, String.valueOf(pokemon.getSpecies()), pokemon));
        return true;
    }

    public static boolean isSelected(UUID pokemonUuid) {
        return pokemonUuid != null && SELECTED.containsKey(pokemonUuid);
    }

    public static void clear() {
        SELECTED.clear();
    }

    public static int count() {
        return SELECTED.size();
    }

    public static boolean isEmpty() {
        return SELECTED.isEmpty();
    }

    /**
     * A copy in selection order, so callers may clear the selection while using it.
     */
    public static List<PcSortEntry> selectedPokemon() {
        return new ArrayList<>(SELECTED.values());
    }
}
