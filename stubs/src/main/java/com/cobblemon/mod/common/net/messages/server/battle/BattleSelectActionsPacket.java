/* Stand-in for Cobblemon's com.cobblemon.mod.common.net.messages.server.battle.BattleSelectActionsPacket (not served here): the actions a battler chose, as Showdown responses. */
package com.cobblemon.mod.common.net.messages.server.battle;

import com.cobblemon.mod.common.api.net.NetworkPacket;
import java.util.List;
import java.util.UUID;

public class BattleSelectActionsPacket implements NetworkPacket<BattleSelectActionsPacket> {
    private final UUID battleId;
    private final List<String> showdownActionResponses;

    public BattleSelectActionsPacket(UUID battleId, List<String> showdownActionResponses) {
        this.battleId = battleId;
        this.showdownActionResponses = List.copyOf(showdownActionResponses);
    }

    public UUID getBattleId() {
        return battleId;
    }

    public List<String> getShowdownActionResponses() {
        return showdownActionResponses;
    }
}
