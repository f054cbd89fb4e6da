/*
 * Declares the key for opening the config menu, bound to O by default under this mod's key
 * category. It registers the key with NeoForge during the mod-bus key mapping event.
 */
package com.nortevan.cobblemoncinematics.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ConfigMenuKeybinds {

    public static final String CATEGORY = "key.categories.cobblemoncinematics";

    /**
     * These strings are translation keys, so the names shown in the controls menu come from the
     * language files.
     */
    public static final KeyMapping OPEN_CONFIG_MENU = new KeyMapping(
            "key.cobblemoncinematics.open_config_menu",
            InputConstants.KEY_O,
            CATEGORY);

    private static boolean REGISTERED = false;

    private ConfigMenuKeybinds() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent e) {
        // Even if the event is fired more than once, the mapping is registered only once.
        if (REGISTERED) return;
        REGISTERED = true;
        e.register(OPEN_CONFIG_MENU);
    }
}
