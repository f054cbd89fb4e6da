/* Stand-in for Cobblemon 1.6's com.cobblemon.mod.common.net.messages.client.pasture.OpenPasturePacket (not served here): the server opens a pasture for the player. */
package com.cobblemon.mod.common.net.messages.client.pasture;

import com.cobblemon.mod.common.api.net.NetworkPacket;

import java.util.List;
import java.util.UUID;

public class OpenPasturePacket implements NetworkPacket<OpenPasturePacket> {
    private final UUID pcId;
    private final UUID pastureId;
    private final int limit;
    private final List<PasturePokemonDataDTO> tetheredPokemon;

    public OpenPasturePacket(UUID pcId, UUID pastureId, int limit, List<PasturePokemonDataDTO> tetheredPokemon) {
        this.pcId = pcId;
        this.pastureId = pastureId;
        this.limit = limit;
        this.tetheredPokemon = tetheredPokemon;
    }

    public UUID getPcId() {
        return pcId;
    }

    public UUID getPastureId() {
        return pastureId;
    }

    public int getLimit() {
        return limit;
    }

    public List<PasturePokemonDataDTO> getTetheredPokemon() {
        return tetheredPokemon;
    }

    public static class PasturePokemonDataDTO {
        private final UUID pokemonId;

        public PasturePokemonDataDTO(UUID pokemonId) {
            this.pokemonId = pokemonId;
        }

        public UUID getPokemonId() {
            return pokemonId;
        }
    }
}
