/* Stand-in for Cobblemon's com.cobblemon.mod.common.net.serverhandling.battle.SpectateBattleHandler (not served here): a player starts spectating another player's battle; its client gets the battle as a spectator. */
package com.cobblemon.mod.common.net.serverhandling.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.net.messages.client.battle.BattleInitializePacket;
import net.minecraft.server.level.ServerPlayer;

public final class SpectateBattleHandler {
    public static final SpectateBattleHandler INSTANCE = new SpectateBattleHandler();

    private SpectateBattleHandler() {
    }

    public void spectateBattle(ServerPlayer target, ServerPlayer player) {
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(target);
        if (battle != null && !battle.getEnded()) {
            battle.getSpectators().add(player.getUUID());
            player.connection.send(new BattleInitializePacket(battle, true));
        }
    }
}
