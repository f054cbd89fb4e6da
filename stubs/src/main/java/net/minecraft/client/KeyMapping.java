/* Stand-in for Minecraft 1.21.1's net.minecraft.client.KeyMapping (not served here): a named key binding that counts its clicks. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final String category;
    private int key;
    private int clickCount;

    /** keyCode is a GLFW key code; -1 leaves the mapping unbound. */
    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    /** Binds the mapping to a GLFW key code (Minecraft takes an InputConstants.Key). */
    public void setKey(int keyCode) {
        key = keyCode;
    }

    /** Counts one click on every registered mapping (the options' list) bound to the key, as a key press outside screens does. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            if (keyCode != -1 && mapping.key == keyCode) {
                mapping.clickCount++;
            }
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** The bound GLFW key code, -1 when unbound (read by the stand-in host's console). */
    public int keyCode() {
        return key;
    }

    @Override
    public String toString() {
        return name + " (" + category + ")";
    }

    /** The bound key's display name, e.g. "F4". */
    public Component getTranslatedKeyMessage() {
        return Component.literal(InputConstants.displayName(key));
    }
}
