/* Stand-in for Cobblemon's com.cobblemon.mod.common.api.storage.party.PlayerPartyStore (not served here): a player's party of up to six. */
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PlayerPartyStore implements Iterable<Pokemon> {
    private final UUID playerUUID;
    private final List<Pokemon> slots = new ArrayList<>();

    public PlayerPartyStore(UUID playerUUID) {
        this.playerUUID = playerUUID;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    /** Adds to the first free slot; false when the party is full. */
    public boolean add(Pokemon pokemon) {
        if (slots.size() >= 6) {
            return false;
        }
        return slots.add(pokemon);
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return List.copyOf(slots).iterator();
    }
}
