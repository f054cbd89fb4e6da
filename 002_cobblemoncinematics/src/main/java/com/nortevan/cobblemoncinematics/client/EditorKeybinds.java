/*
 * Declares the editor's seven key mappings under one shared category and registers them on the mod
 * event bus when key mappings are registered. The defaults are the function keys F4 through F10.
 * The overlay reads these same static instances to label its key chips, so player rebinds show up
 * there. OPEN_MENU is registered here but is not listed in the overlay's key rows.
 */
package com.nortevan.cobblemoncinematics.client;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class EditorKeybinds {
    public static final String CATEGORY = "key.categories.cobblemoncinematics";

    private EditorKeybinds() {}

    // Default keys are GLFW key codes
    public static final KeyMapping SWAP_MODE =
            new KeyMapping("key.cobblemoncinematics.swap_mode", GLFW.GLFW_KEY_F4, CATEGORY);

    public static final KeyMapping SET_CORNER_1 =
            new KeyMapping("key.cobblemoncinematics.set_corner_1", GLFW.GLFW_KEY_F7, CATEGORY);

    public static final KeyMapping SET_CORNER_2 =
            new KeyMapping("key.cobblemoncinematics.set_corner_2", GLFW.GLFW_KEY_F8, CATEGORY);

    public static final KeyMapping MARK_POINT =
            new KeyMapping("key.cobblemoncinematics.mark_point", GLFW.GLFW_KEY_F9, CATEGORY);

    public static final KeyMapping CYCLE_POINT =
            new KeyMapping("key.cobblemoncinematics.cycle_point", GLFW.GLFW_KEY_F10, CATEGORY);

    public static final KeyMapping OPEN_MENU =
            new KeyMapping("key.cobblemoncinematics.open_menu", GLFW.GLFW_KEY_F6, CATEGORY);

    public static final KeyMapping TOGGLE_ENTITIES =
            new KeyMapping("key.cobblemoncinematics.toggle_entities", GLFW.GLFW_KEY_F5, CATEGORY);

    /**
     * This flag ensures the mappings are handed to the event at most once, even if registration is
     * triggered again.
     */
    private static boolean REGISTERED = false;

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        // Set before registering, so a repeat call returns immediately.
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
