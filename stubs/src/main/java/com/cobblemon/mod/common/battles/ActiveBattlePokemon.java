/* Stand-in for Cobblemon's com.cobblemon.mod.common.battles.ActiveBattlePokemon (not served here): a battle slot and the Pokémon in it. */
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import kotlin.Pair;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class ActiveBattlePokemon {
    private static final double SEND_OUT_DISTANCE = 2.5;

    private final BattleActor actor;
    private BattlePokemon battlePokemon;
    private Pair<ServerLevel, Vec3> position;

    public ActiveBattlePokemon(BattleActor actor, BattlePokemon battlePokemon) {
        this.actor = actor;
        this.battlePokemon = battlePokemon;
    }

    public PokemonBattle getBattle() {
        return actor.getBattle();
    }

    public BattleSide getSide() {
        PokemonBattle battle = getBattle();
        for (BattleActor candidate : battle.getSide1().getActors()) {
            if (candidate == actor) {
                return battle.getSide1();
            }
        }
        return battle.getSide2();
    }

    public BattlePokemon getBattlePokemon() {
        return battlePokemon;
    }

    /** 'a' for the actor's first slot, 'b' for its second. */
    public char getLetter() {
        return (char) ('a' + Math.max(0, actor.getActivePokemon().indexOf(this)));
    }

    public boolean isGone() {
        return battlePokemon == null || battlePokemon.getGone();
    }

    public Pair<ServerLevel, Vec3> getPosition() {
        return position;
    }

    public void setPosition(Pair<ServerLevel, Vec3> position) {
        this.position = position;
    }

    /** A little in front of where the actor stood, towards the other side's actors. */
    public Vec3 getSendOutPosition() {
        if (!(actor instanceof EntityBackedBattleActor<?> backed)) {
            return null;
        }
        Vec3 origin = backed.getInitialPos();
        BattleSide other = getSide() == getBattle().getSide1() ? getBattle().getSide2() : getBattle().getSide1();
        Vec3 sum = Vec3.ZERO;
        int count = 0;
        for (BattleActor opponent : other.getActors()) {
            if (opponent instanceof EntityBackedBattleActor<?> opponentBacked) {
                sum = sum.add(opponentBacked.getInitialPos());
                count++;
            }
        }
        if (count == 0) {
            return origin;
        }
        Vec3 toward = sum.scale(1.0 / count).subtract(origin);
        toward = new Vec3(toward.x, 0.0, toward.z);
        double distance = toward.length();
        if (distance < 1.0E-4) {
            return origin;
        }
        return origin.add(toward.scale(Math.min(SEND_OUT_DISTANCE, distance / 2.0) / distance));
    }
}
