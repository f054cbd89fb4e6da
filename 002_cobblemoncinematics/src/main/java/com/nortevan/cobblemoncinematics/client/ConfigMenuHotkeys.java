/*
 * Each client tick, while a player exists, drains every queued press of the open-config key. A
 * press closes CinematicCombatConfigScreen if it is showing, and otherwise opens it over the
 * current screen.
 */
package com.nortevan.cobblemoncinematics.client;

import com.nortevan.cobblemoncinematics.configui.CinematicCombatConfigScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ConfigMenuHotkeys {

    private ConfigMenuHotkeys() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // The while loop handles every press queued since the last tick. So two presses in one
        // tick open the screen and then close it again.
        while (ConfigMenuKeybinds.OPEN_CONFIG_MENU.consumeClick()) {
            // Pressing the key while the config screen is open closes it.
            // Otherwise open it over whatever screen is currently up.
            if (mc.screen instanceof CinematicCombatConfigScreen) {
                mc.setScreen(null);
            } else {
                // The current screen is passed to the new one as its parent.
                mc.setScreen(new CinematicCombatConfigScreen(mc.screen));
            }
        }
    }
}
