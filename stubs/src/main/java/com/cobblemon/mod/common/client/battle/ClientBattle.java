/* Stand-in for Cobblemon's com.cobblemon.mod.common.client.battle.ClientBattle (not served here): the battle the client takes part in or watches. */
package com.cobblemon.mod.common.client.battle;

import java.util.UUID;

public class ClientBattle {
    private final UUID battleId;
    private final ClientBattleSide side1 = new ClientBattleSide();
    private final ClientBattleSide side2 = new ClientBattleSide();
    private boolean isPvW;
    private boolean spectating;
    private boolean minimised;

    public ClientBattle(UUID battleId) {
        this.battleId = battleId;
    }

    public UUID getBattleId() {
        return battleId;
    }

    public ClientBattleSide getSide1() {
        return side1;
    }

    public ClientBattleSide getSide2() {
        return side2;
    }

    public ClientBattleSide[] getSides() {
        return new ClientBattleSide[] {side1, side2};
    }

    public boolean isPvW() {
        return isPvW;
    }

    public void setPvW(boolean isPvW) {
        this.isPvW = isPvW;
    }

    public boolean getSpectating() {
        return spectating;
    }

    public void setSpectating(boolean spectating) {
        this.spectating = spectating;
    }

    public boolean getMinimised() {
        return minimised;
    }

    public void setMinimised(boolean minimised) {
        this.minimised = minimised;
    }
}
