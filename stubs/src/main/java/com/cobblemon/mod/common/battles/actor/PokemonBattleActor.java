/* Stand-in for Cobblemon's com.cobblemon.mod.common.battles.actor.PokemonBattleActor (not served here): a wild Pokémon in a battle. */
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.List;
import net.minecraft.world.phys.Vec3;

public class PokemonBattleActor extends BattleActor implements EntityBackedBattleActor<PokemonEntity> {
    private final PokemonEntity entity;
    private final Vec3 initialPos;

    public PokemonBattleActor(BattlePokemon pokemon, PokemonEntity entity) {
        super(pokemon.getUuid(), List.of(pokemon));
        this.entity = entity;
        this.initialPos = entity.position();
        pokemon.setEntity(entity);
    }

    @Override
    public ActorType getType() {
        return ActorType.WILD;
    }

    @Override
    public PokemonEntity getEntity() {
        return entity;
    }

    @Override
    public Vec3 getInitialPos() {
        return initialPos;
    }
}
