/* Stand-in for Cobblemon's com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket (not served here): the battle is over; the client drops its ClientBattle and the battle screen closes. */
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

public class BattleEndPacket implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener handler) {
        CobblemonClient.INSTANCE.endBattle();
        if (Minecraft.getInstance().screen instanceof BattleGUI) {
            Minecraft.getInstance().setScreen(null);
        }
    }
}
