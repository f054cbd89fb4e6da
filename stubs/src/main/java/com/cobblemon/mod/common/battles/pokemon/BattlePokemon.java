/* Stand-in for Cobblemon's com.cobblemon.mod.common.battles.pokemon.BattlePokemon (not served here): a Pokémon taking part in a battle. */
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;

public class BattlePokemon {
    private final Pokemon originalPokemon;
    private PokemonEntity entity;
    private boolean gone;

    public BattlePokemon(Pokemon originalPokemon) {
        this.originalPokemon = originalPokemon;
    }

    public UUID getUuid() {
        return originalPokemon.getUuid();
    }

    public Pokemon getOriginalPokemon() {
        return originalPokemon;
    }

    /** The Pokémon's entity in the world while it is out, else null. */
    public PokemonEntity getEntity() {
        return entity;
    }

    public void setEntity(PokemonEntity entity) {
        this.entity = entity;
    }

    public boolean getGone() {
        return gone;
    }

    public void setGone(boolean gone) {
        this.gone = gone;
    }
}
