/* Stand-in for Cobblemon's com.cobblemon.mod.common.net.serverhandling.battle.RemoveSpectatorHandler (not served here): the server's handler of a spectator leaving a battle. */
package com.cobblemon.mod.common.net.serverhandling.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.net.messages.server.battle.RemoveSpectatorPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class RemoveSpectatorHandler {
    public static final RemoveSpectatorHandler INSTANCE = new RemoveSpectatorHandler();

    private RemoveSpectatorHandler() {
    }

    public void handle(RemoveSpectatorPacket packet, MinecraftServer server, ServerPlayer player) {
        PokemonBattle battle = BattleRegistry.getBattle(packet.getBattleId());
        if (battle != null) {
            battle.getSpectators().remove(player.getUUID());
        }
    }
}
