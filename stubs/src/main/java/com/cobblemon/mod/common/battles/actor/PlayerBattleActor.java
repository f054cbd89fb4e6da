/* Stand-in for Cobblemon's com.cobblemon.mod.common.battles.actor.PlayerBattleActor (not served here): a player in a battle. */
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class PlayerBattleActor extends BattleActor implements EntityBackedBattleActor<ServerPlayer> {
    private final ServerPlayer player;
    private final Vec3 initialPos;

    public PlayerBattleActor(ServerPlayer player, List<BattlePokemon> pokemonList) {
        super(player.getUUID(), pokemonList);
        this.player = player;
        this.initialPos = player.position();
    }

    @Override
    public ActorType getType() {
        return ActorType.PLAYER;
    }

    @Override
    public ServerPlayer getEntity() {
        return player.server.getPlayerList().getPlayer(player.getUUID());
    }

    @Override
    public Vec3 getInitialPos() {
        return initialPos;
    }
}
