/* Stand-in for Cobblemon's com.cobblemon.mod.common.entity.pokemon.PokemonEntity (not served here): a Pokémon in the world and the battle it is in. */
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PokemonEntity extends Mob {
    private final Pokemon pokemon;
    private UUID battleId;

    public PokemonEntity(Level level, Pokemon pokemon, EntityType<? extends PokemonEntity> type) {
        super(type, level);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public UUID getBattleId() {
        return battleId;
    }

    public void setBattleId(UUID battleId) {
        this.battleId = battleId;
    }

    @Override
    public Component getName() {
        return pokemon.getDisplayName(false);
    }
}
