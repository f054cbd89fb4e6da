/* Stand-in for Cobblemon's com.cobblemon.mod.common.battles.BattleBuilder (not served here): starts PvP and wild battles from players' parties. */
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

/**
 * The pvp1v1 and pve methods give null when a party is empty in this stub, unlike Cobblemon, where
 * they return a BattleStartResult and report such a failure as an errored result instead of null.
 */
public final class BattleBuilder {
    public static final BattleBuilder INSTANCE = new BattleBuilder();

    private BattleBuilder() {
    }

    /** A battle between two players' parties; null when either party is empty. */
    public PokemonBattle pvp1v1(ServerPlayer player1, ServerPlayer player2, UUID leadingPokemonPlayer1, UUID leadingPokemonPlayer2, BattleFormat battleFormat) {
        List<BattlePokemon> team1 = team(player1, leadingPokemonPlayer1);
        List<BattlePokemon> team2 = team(player2, leadingPokemonPlayer2);
        if (team1.isEmpty() || team2.isEmpty()) {
            return null;
        }
        return BattleRegistry.startBattle(battleFormat,
                new BattleSide(new PlayerBattleActor(player1, team1)),
                new BattleSide(new PlayerBattleActor(player2, team2)));
    }

    /** A battle between a player's party and a wild Pokémon; null when the party is empty. */
    public PokemonBattle pve(ServerPlayer player, PokemonEntity pokemonEntity, UUID leadingPokemon) {
        List<BattlePokemon> team = team(player, leadingPokemon);
        if (team.isEmpty()) {
            return null;
        }
        return BattleRegistry.startBattle(BattleFormat.Companion.getGEN_9_SINGLES(),
                new BattleSide(new PlayerBattleActor(player, team)),
                new BattleSide(new PokemonBattleActor(new BattlePokemon(pokemonEntity.getPokemon()), pokemonEntity)));
    }

    private static List<BattlePokemon> team(ServerPlayer player, UUID leadingPokemon) {
        List<BattlePokemon> team = new ArrayList<>();
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            BattlePokemon battlePokemon = new BattlePokemon(pokemon);
            if (pokemon.getUuid().equals(leadingPokemon)) {
                team.addFirst(battlePokemon);
            } else {
                team.add(battlePokemon);
            }
        }
        return team;
    }
}
