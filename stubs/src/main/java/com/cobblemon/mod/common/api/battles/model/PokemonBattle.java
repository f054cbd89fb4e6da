/* Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.model.PokemonBattle (not served here): two sides, their active Pokémon, the Showdown log and spectators. */
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final BattleFormat format;
    private final BattleSide side1;
    private final BattleSide side2;
    /** Each Showdown output chunk as received ("update\n|move|...", "end\n..."). */
    private final List<String> showdownMessages = new CopyOnWriteArrayList<>();
    private final Set<UUID> spectators = new LinkedHashSet<>();
    private boolean ended;

    public PokemonBattle(BattleFormat format, BattleSide side1, BattleSide side2) {
        this.format = format;
        this.side1 = side1;
        this.side2 = side2;
        for (BattleSide side : List.of(side1, side2)) {
            side.setBattle(this);
            for (BattleActor actor : side.getActors()) {
                actor.setBattle(this);
            }
        }
    }

    public UUID getBattleId() {
        return battleId;
    }

    public BattleFormat getFormat() {
        return format;
    }

    public BattleSide getSide1() {
        return side1;
    }

    public BattleSide getSide2() {
        return side2;
    }

    public List<BattleActor> getActors() {
        List<BattleActor> actors = new ArrayList<>(List.of(side1.getActors()));
        actors.addAll(List.of(side2.getActors()));
        return actors;
    }

    /** The online players taking part. */
    public List<ServerPlayer> getPlayers() {
        List<ServerPlayer> players = new ArrayList<>();
        for (BattleActor actor : getActors()) {
            if (actor instanceof PlayerBattleActor playerActor && playerActor.getEntity() != null) {
                players.add(playerActor.getEntity());
            }
        }
        return players;
    }

    public Iterable<UUID> getPlayerUUIDs() {
        List<UUID> ids = new ArrayList<>();
        for (BattleActor actor : getActors()) {
            if (actor.getType() == ActorType.PLAYER) {
                ids.add(actor.getUuid());
            }
        }
        return ids;
    }

    public Iterable<ActiveBattlePokemon> getActivePokemon() {
        List<ActiveBattlePokemon> active = new ArrayList<>(side1.getActivePokemon());
        active.addAll(side2.getActivePokemon());
        return active;
    }

    private boolean hasActor(ActorType type) {
        return getActors().stream().anyMatch(actor -> actor.getType() == type);
    }

    public boolean isPvP() {
        return getActors().stream().allMatch(actor -> actor.getType() == ActorType.PLAYER);
    }

    public boolean isPvN() {
        return hasActor(ActorType.NPC);
    }

    public boolean isPvW() {
        return hasActor(ActorType.WILD);
    }

    public List<String> getShowdownMessages() {
        return showdownMessages;
    }

    public Set<UUID> getSpectators() {
        return spectators;
    }

    public boolean getEnded() {
        return ended;
    }

    /** Ends the battle now: the players' and spectators' clients are told, players' Pokémon are recalled and the battle leaves the registry. */
    public void stop() {
        ended = true;
        List<ServerPlayer> told = getPlayers();
        if (!told.isEmpty()) {
            PlayerList online = told.getFirst().server.getPlayerList();
            spectators.stream().map(online::getPlayer).filter(Objects::nonNull).forEach(told::add);
        }
        told.forEach(player -> player.connection.send(new BattleEndPacket()));
        for (BattleActor actor : getActors()) {
            if (actor instanceof PlayerBattleActor) {
                for (ActiveBattlePokemon active : actor.getActivePokemon()) {
                    if (active.getBattlePokemon() != null && active.getBattlePokemon().getEntity() != null) {
                        active.getBattlePokemon().getEntity().discard();
                        active.getBattlePokemon().setEntity(null);
                    }
                }
            }
        }
        BattleRegistry.closeBattle(this);
    }
}
