/* Stand-in for Cobblemon's com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection (not served here): the Fight / Switch / Catch / Run tiles; Catch and Run run the Kotlin lambdas lambda$2$0 and lambda$2$1 that mixins target. */
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.net.messages.server.battle.BattleSelectActionsPacket;
import java.util.List;
import java.util.function.Function;
import kotlin.Unit;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class BattleGeneralActionSelection {
    public static final int TILE_WIDTH = 60;
    public static final int TILE_HEIGHT = 20;

    private final BattleGUI battleGUI;
    private final List<Tile> tiles;

    public BattleGeneralActionSelection(BattleGUI battleGUI) {
        this.battleGUI = battleGUI;
        int left = battleGUI.width - 2 * (TILE_WIDTH + 6);
        int top = battleGUI.height - 2 * (TILE_HEIGHT + 6);
        // Fight and Switch here send the Showdown choices "move 1" and "switch 2" to the server as
        // soon as they are clicked, whereas in Cobblemon these tiles first open a move list and a
        // party list for the player to choose from.
        this.tiles = List.of(
                new Tile("Fight", left, top, self -> self.select("move 1")),
                new Tile("Switch", left + TILE_WIDTH + 6, top, self -> self.select("switch 2")),
                new Tile("Catch", left, top + TILE_HEIGHT + 6, BattleGeneralActionSelection::lambda$2$0),
                new Tile("Run", left + TILE_WIDTH + 6, top + TILE_HEIGHT + 6, BattleGeneralActionSelection::lambda$2$1));
    }

    public BattleGUI getBattleGUI() {
        return battleGUI;
    }

    /** Catch: the battle screen gets out of the way so a Poké Ball can be thrown. */
    private static Unit lambda$2$0(BattleGeneralActionSelection self) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle != null) {
            battle.setMinimised(true);
        }
        self.battleGUI.onClose();
        return Unit.INSTANCE;
    }

    /** Run: forfeits (flees) the battle. */
    private static Unit lambda$2$1(BattleGeneralActionSelection self) {
        return self.select("forfeit");
    }

    private Unit select(String showdownResponse) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle != null) {
            new BattleSelectActionsPacket(battle.getBattleId(), List.of(showdownResponse)).sendToServer();
        }
        return Unit.INSTANCE;
    }

    public void render(GuiGraphics guiGraphics, Font font) {
        for (Tile tile : tiles) {
            guiGraphics.fill(tile.x, tile.y, tile.x + TILE_WIDTH, tile.y + TILE_HEIGHT, 0xAA000000);
            guiGraphics.drawString(font, Component.literal(tile.label), tile.x + 4, tile.y + 6, 0xFFFFFF, true);
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (Tile tile : tiles) {
            if (mouseX >= tile.x && mouseX < tile.x + TILE_WIDTH && mouseY >= tile.y && mouseY < tile.y + TILE_HEIGHT) {
                tile.onClick.apply(this);
                return true;
            }
        }
        return false;
    }

    private record Tile(String label, int x, int y, Function<BattleGeneralActionSelection, Unit> onClick) {
    }
}
