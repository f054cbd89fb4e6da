/* Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent (not served here). */
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerLevel;

public interface PokemonSentEvent {
    Pokemon getPokemon();

    PokemonEntity getPokemonEntity();

    ServerLevel getLevel();

    class Post implements PokemonSentEvent {
        private final Pokemon pokemon;
        private final PokemonEntity pokemonEntity;
        private final ServerLevel level;

        public Post(Pokemon pokemon, PokemonEntity pokemonEntity, ServerLevel level) {
            this.pokemon = pokemon;
            this.pokemonEntity = pokemonEntity;
            this.level = level;
        }

        @Override
        public Pokemon getPokemon() {
            return pokemon;
        }

        @Override
        public PokemonEntity getPokemonEntity() {
            return pokemonEntity;
        }

        @Override
        public ServerLevel getLevel() {
            return level;
        }
    }
}
