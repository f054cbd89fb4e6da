/* Stand-in for Cobblemon 1.6's com.cobblemon.mod.common.client.keybind.keybinds.PartySendBinding (not served here): the R key ("send out party Pokémon"); during a battle it brings the battle screen back. */
package com.cobblemon.mod.common.client.keybind.keybinds;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import org.lwjgl.glfw.GLFW;

public final class PartySendBinding extends KeyMapping {
    public static final PartySendBinding INSTANCE = new PartySendBinding();

    private PartySendBinding() {
        super("key.cobblemon.throwpartypokemon", GLFW.GLFW_KEY_R, "key.categories.cobblemon");
    }

    public void onPress() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle != null) {
            battle.setMinimised(false);
            Minecraft.getInstance().setScreen(new BattleGUI());
        }
    }
}
