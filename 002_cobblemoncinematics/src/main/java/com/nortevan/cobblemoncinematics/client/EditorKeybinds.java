package com.nortevan.cobblemoncinematics.client;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class EditorKeybinds {
    public static final String CATEGORY = "key.categories.cobblemoncinematics";

    private EditorKeybinds() {}

    // Default keys are GLFW key codes
    public static final KeyMapping SWAP_MODE =
            new KeyMapping("key.cobblemoncinematics.swap_mode", 293, CATEGORY); // F4

    public static final KeyMapping SET_CORNER_1 =
            new KeyMapping("key.cobblemoncinematics.set_corner_1", 296, CATEGORY); // F7

    public static final KeyMapping SET_CORNER_2 =
            new KeyMapping("key.cobblemoncinematics.set_corner_2", 297, CATEGORY); // F8

    public static final KeyMapping MARK_POINT =
            new KeyMapping("key.cobblemoncinematics.mark_point", 298, CATEGORY);   // F9

    public static final KeyMapping CYCLE_POINT =
            new KeyMapping("key.cobblemoncinematics.cycle_point", 299, CATEGORY);  // F10

    public static final KeyMapping OPEN_MENU =
            new KeyMapping("key.cobblemoncinematics.open_menu", 295, CATEGORY);    // F6

    public static final KeyMapping TOGGLE_ENTITIES =
            new KeyMapping("key.cobblemoncinematics.toggle_entities", 294, CATEGORY); // F5

    private static boolean REGISTERED = false;

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        if (REGISTERED) return;
        REGISTERED = true;
        event.register(SWAP_MODE);
        event.register(SET_CORNER_1);
        event.register(SET_CORNER_2);
        event.register(MARK_POINT);
        event.register(CYCLE_POINT);
        event.register(OPEN_MENU);
        event.register(TOGGLE_ENTITIES);
    }
}
