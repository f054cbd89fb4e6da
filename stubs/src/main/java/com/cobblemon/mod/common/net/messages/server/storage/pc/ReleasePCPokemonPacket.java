/* Stand-in for Cobblemon 1.6's com.cobblemon.mod.common.net.messages.server.storage.pc.ReleasePCPokemonPacket (not served here): release a PC Pokémon. */
package com.cobblemon.mod.common.net.messages.server.storage.pc;

import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;

import java.util.UUID;

public class ReleasePCPokemonPacket implements NetworkPacket<ReleasePCPokemonPacket> {
    private final UUID pokemonID;
    private final PCPosition position;

    public ReleasePCPokemonPacket(UUID pokemonID, PCPosition position) {
        this.pokemonID = pokemonID;
        this.position = position;
    }

    public UUID getPokemonID() {
        return pokemonID;
    }

    public PCPosition getPosition() {
        return position;
    }
}
