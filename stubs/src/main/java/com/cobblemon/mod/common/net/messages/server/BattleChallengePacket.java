/* Stand-in for Cobblemon 1.6's com.cobblemon.mod.common.net.messages.server.BattleChallengePacket (not served here): a player challenges the entity it targets with the party Pokémon it selected. */
package com.cobblemon.mod.common.net.messages.server;

import com.cobblemon.mod.common.api.net.NetworkPacket;
import java.util.UUID;

public class BattleChallengePacket implements NetworkPacket<BattleChallengePacket> {
    private final int targetedEntityId;
    private final UUID selectedPokemonId;

    public BattleChallengePacket(int targetedEntityId, UUID selectedPokemonId) {
        this.targetedEntityId = targetedEntityId;
        this.selectedPokemonId = selectedPokemonId;
    }

    public int getTargetedEntityId() {
        return targetedEntityId;
    }

    public UUID getSelectedPokemonId() {
        return selectedPokemonId;
    }
}
