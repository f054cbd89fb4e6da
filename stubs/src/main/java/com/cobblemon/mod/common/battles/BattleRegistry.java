/* Stand-in for Cobblemon's com.cobblemon.mod.common.battles.BattleRegistry (not served here): running battles; starting one sends out the leads. */
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.battle.BattleInitializePacket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.Pair;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The startBattle method hands back the PokemonBattle itself in this stub, unlike Cobblemon, where
 * it returns a BattleStartResult that wraps the battle on success.
 */
public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> BATTLES = new ConcurrentHashMap<>();

    private BattleRegistry() {
    }

    /** Registers the battle, tells its players' clients, posts BATTLE_STARTED_POST, then sends out each actor's lead (posting POKEMON_SENT_POST for thrown ones). */
    public static PokemonBattle startBattle(BattleFormat format, BattleSide side1, BattleSide side2) {
        PokemonBattle battle = new PokemonBattle(format, side1, side2);
        BATTLES.put(battle.getBattleId(), battle);
        battle.getPlayers().forEach(player -> player.connection.send(new BattleInitializePacket(battle, false)));
        CobblemonEvents.BATTLE_STARTED_POST.emit(new BattleStartedEvent.Post(battle));
        for (BattleActor actor : battle.getActors()) {
            if (!actor.getPokemonList().isEmpty()) {
                sendOut(battle, actor, actor.getPokemonList().getFirst());
            }
        }
        return battle;
    }

    public static void sendOut(PokemonBattle battle, BattleActor actor, BattlePokemon lead) {
        ActiveBattlePokemon active = new ActiveBattlePokemon(actor, lead);
        actor.getActivePokemon().add(active);
        if (actor instanceof PokemonBattleActor wild) {
            wild.getEntity().setBattleId(battle.getBattleId());
            active.setPosition(new Pair<>((ServerLevel) wild.getEntity().level(), wild.getEntity().position()));
        } else if (actor instanceof PlayerBattleActor playerActor && playerActor.getEntity() != null) {
            ServerLevel level = playerActor.getEntity().serverLevel();
            Vec3 at = active.getSendOutPosition();
            PokemonEntity entity = new PokemonEntity(level, lead.getOriginalPokemon(), CobblemonEntities.POKEMON);
            entity.setPos(at);
            entity.setBattleId(battle.getBattleId());
            level.addFreshEntity(entity);
            lead.setEntity(entity);
            active.setPosition(new Pair<>(level, at));
            CobblemonEvents.POKEMON_SENT_POST.emit(new PokemonSentEvent.Post(lead.getOriginalPokemon(), entity, level));
        }
    }

    public static PokemonBattle getBattle(UUID id) {
        return BATTLES.get(id);
    }

    public static PokemonBattle getBattleByParticipatingPlayer(ServerPlayer player) {
        for (PokemonBattle battle : BATTLES.values()) {
            for (UUID id : battle.getPlayerUUIDs()) {
                if (id.equals(player.getUUID())) {
                    return battle;
                }
            }
        }
        return null;
    }

    public static void closeBattle(PokemonBattle battle) {
        BATTLES.remove(battle.getBattleId());
    }
}
