/* Stand-in for Fabric API's net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper (not served here). */
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.Arrays;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /** The stand-in KeyMapping is live from its construction; registering lists it with the options' mappings and hands it back. */
    public static KeyMapping registerKeyBinding(KeyMapping keyBinding) {
        Options options = Minecraft.getInstance().options;
        options.keyMappings = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        options.keyMappings[options.keyMappings.length - 1] = keyBinding;
        return keyBinding;
    }
}
