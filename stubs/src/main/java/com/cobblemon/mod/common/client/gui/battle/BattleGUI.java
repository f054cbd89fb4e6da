/* Stand-in for Cobblemon's com.cobblemon.mod.common.client.gui.battle.BattleGUI (not served here): the battle screen; a spectator's Back button sends RemoveSpectatorPacket, a battler gets the action tiles. */
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection;
import com.cobblemon.mod.common.net.messages.server.battle.RemoveSpectatorPacket;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BattleGUI extends Screen {
    private static final int BACK_X = 12;
    private static final int BACK_WIDTH = 40;
    private static final int BACK_HEIGHT = 20;

    private BattleGeneralActionSelection currentActionSelection;

    public BattleGUI() {
        super(Component.literal("Battle"));
    }

    @Override
    protected void init() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        currentActionSelection = battle != null && !battle.getSpectating() ? new BattleGeneralActionSelection(this) : null;
    }

    public BattleGeneralActionSelection getCurrentActionSelection() {
        return currentActionSelection;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return;
        }
        if (battle.getSpectating()) {
            guiGraphics.fill(BACK_X, backY(), BACK_X + BACK_WIDTH, backY() + BACK_HEIGHT, 0xAA000000);
            guiGraphics.drawString(font, Component.literal("Back"), BACK_X + 8, backY() + 6, 0xFFFFFF, true);
        } else if (currentActionSelection != null) {
            currentActionSelection.render(guiGraphics, font);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return false;
        }
        if (battle.getSpectating()) {
            if (mouseX >= BACK_X && mouseX < BACK_X + BACK_WIDTH && mouseY >= backY() && mouseY < backY() + BACK_HEIGHT) {
                new RemoveSpectatorPacket(battle.getBattleId()).sendToServer();
                CobblemonClient.INSTANCE.endBattle();
                onClose();
                return true;
            }
            return false;
        }
        return currentActionSelection != null && currentActionSelection.mouseClicked(mouseX, mouseY, button);
    }

    private int backY() {
        return height - BACK_HEIGHT - 12;
    }
}
