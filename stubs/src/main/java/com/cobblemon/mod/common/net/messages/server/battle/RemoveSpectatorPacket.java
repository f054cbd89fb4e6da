/* Stand-in for Cobblemon's com.cobblemon.mod.common.net.messages.server.battle.RemoveSpectatorPacket (not served here): a spectator leaves a battle. */
package com.cobblemon.mod.common.net.messages.server.battle;

import com.cobblemon.mod.common.api.net.NetworkPacket;
import java.util.UUID;

public class RemoveSpectatorPacket implements NetworkPacket<RemoveSpectatorPacket> {
    private final UUID battleId;

    public RemoveSpectatorPacket(UUID battleId) {
        this.battleId = battleId;
    }

    public UUID getBattleId() {
        return battleId;
    }
}
