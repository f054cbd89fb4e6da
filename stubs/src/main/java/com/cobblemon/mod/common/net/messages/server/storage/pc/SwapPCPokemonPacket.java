/* Stand-in for Cobblemon 1.6's com.cobblemon.mod.common.net.messages.server.storage.pc.SwapPCPokemonPacket (not served here): swap two PC Pokémon. */
package com.cobblemon.mod.common.net.messages.server.storage.pc;

import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;

import java.util.UUID;

public class SwapPCPokemonPacket implements NetworkPacket<SwapPCPokemonPacket> {
    private final UUID pokemon1ID;
    private final PCPosition position1;
    private final UUID pokemon2ID;
    private final PCPosition position2;

    public SwapPCPokemonPacket(UUID pokemon1ID, PCPosition position1, UUID pokemon2ID, PCPosition position2) {
        this.pokemon1ID = pokemon1ID;
        this.position1 = position1;
        this.pokemon2ID = pokemon2ID;
        this.position2 = position2;
    }

    public UUID getPokemon1ID() {
        return pokemon1ID;
    }

    public PCPosition getPosition1() {
        return position1;
    }

    public UUID getPokemon2ID() {
        return pokemon2ID;
    }

    public PCPosition getPosition2() {
        return position2;
    }
}
