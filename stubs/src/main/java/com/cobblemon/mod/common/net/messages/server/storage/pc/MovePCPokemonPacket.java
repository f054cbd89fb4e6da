/* Stand-in for Cobblemon 1.6's com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket (not served here): move a PC Pokémon into an empty slot. */
package com.cobblemon.mod.common.net.messages.server.storage.pc;

import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;

import java.util.UUID;

public class MovePCPokemonPacket implements NetworkPacket<MovePCPokemonPacket> {
    private final UUID pokemonID;
    private final PCPosition oldPosition;
    private final PCPosition newPosition;

    public MovePCPokemonPacket(UUID pokemonID, PCPosition oldPosition, PCPosition newPosition) {
        this.pokemonID = pokemonID;
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
    }

    public UUID getPokemonID() {
        return pokemonID;
    }

    public PCPosition getOldPosition() {
        return oldPosition;
    }

    public PCPosition getNewPosition() {
        return newPosition;
    }
}
