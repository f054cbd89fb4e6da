/* Stand-in for Cobblemon 1.6's com.cobblemon.mod.common.net.serverhandling.ChallengeHandler (not served here): the server's handler of a battle challenge; on a wild Pokémon not in a battle it starts the battle. */
package com.cobblemon.mod.common.net.serverhandling;

import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.server.BattleChallengePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ChallengeHandler {
    public static final ChallengeHandler INSTANCE = new ChallengeHandler();

    private ChallengeHandler() {
    }

    public void handle(BattleChallengePacket packet, MinecraftServer server, ServerPlayer player) {
        if (player.level().getEntity(packet.getTargetedEntityId()) instanceof PokemonEntity wild && wild.getBattleId() == null) {
            BattleBuilder.INSTANCE.pve(player, wild, packet.getSelectedPokemonId());
        }
    }
}
