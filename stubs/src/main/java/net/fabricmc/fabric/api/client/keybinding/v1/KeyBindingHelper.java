/* Stand-in for Fabric API's net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper (not served here). */
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /** The stand-in KeyMapping is live from its construction, so registering hands it back. */
    public static KeyMapping registerKeyBinding(KeyMapping keyBinding) {
        return keyBinding;
    }
}
