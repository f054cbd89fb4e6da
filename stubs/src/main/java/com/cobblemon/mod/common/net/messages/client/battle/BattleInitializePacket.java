/* Stand-in for Cobblemon's com.cobblemon.mod.common.net.messages.client.battle.BattleInitializePacket (not served here): a battle a player takes part in or watches; the client's handler makes its ClientBattle and opens the battle screen. */
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

public class BattleInitializePacket implements Packet<ClientGamePacketListener> {
    private final UUID battleId;
    private final boolean isPvW;
    private final boolean spectating;

    public BattleInitializePacket(PokemonBattle battle, boolean spectating) {
        this.battleId = battle.getBattleId();
        this.isPvW = battle.isPvW();
        this.spectating = spectating;
    }

    @Override
    public void handle(ClientGamePacketListener handler) {
        ClientBattle battle = new ClientBattle(battleId);
        battle.setPvW(isPvW);
        battle.setSpectating(spectating);
        CobblemonClient.INSTANCE.setBattle(battle);
        Minecraft.getInstance().setScreen(new BattleGUI());
    }
}
