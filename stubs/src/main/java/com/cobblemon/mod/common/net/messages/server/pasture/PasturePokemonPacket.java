/* Stand-in for Cobblemon 1.6's com.cobblemon.mod.common.net.messages.server.pasture.PasturePokemonPacket (not served here): put a Pokémon into an opened pasture. */
package com.cobblemon.mod.common.net.messages.server.pasture;

import com.cobblemon.mod.common.api.net.NetworkPacket;

import java.util.UUID;

public class PasturePokemonPacket implements NetworkPacket<PasturePokemonPacket> {
    private final UUID pokemonId;
    private final UUID pastureId;

    public PasturePokemonPacket(UUID pokemonId, UUID pastureId) {
        this.pokemonId = pokemonId;
        this.pastureId = pastureId;
    }

    public UUID getPokemonId() {
        return pokemonId;
    }

    public UUID getPastureId() {
        return pastureId;
    }
}
