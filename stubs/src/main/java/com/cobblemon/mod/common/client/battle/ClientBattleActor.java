/* Stand-in for Cobblemon's com.cobblemon.mod.common.client.battle.ClientBattleActor (not served here): one actor of a battle as the client knows it. */
package com.cobblemon.mod.common.client.battle;

import java.util.UUID;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;

public class ClientBattleActor {
    private final String showdownId;
    private final UUID uuid;
    private final ActorType type;

    public ClientBattleActor(String showdownId, UUID uuid, ActorType type) {
        this.showdownId = showdownId;
        this.uuid = uuid;
        this.type = type;
    }

    public String getShowdownId() {
        return showdownId;
    }

    public UUID getUuid() {
        return uuid;
    }

    public ActorType getType() {
        return type;
    }
}
