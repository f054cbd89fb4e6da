/* Stand-in for Minecraft 1.21.1's net.minecraft.client.KeyboardHandler (not served here): keys go to the open screen (with Fabric's keyboard events) or to the key mappings. */
package net.minecraft.client;

import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.gui.screens.Screen;
import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** GLFW's key callback. */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (action != GLFW.GLFW_RELEASE
                    && ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, key, scanCode, modifiers)) {
                screen.keyPressed(key, scanCode, modifiers);
            }
        } else if (action == GLFW.GLFW_PRESS) {
            KeyMapping.click(key);
        }
    }

    /** GLFW's char callback. */
    public void charTyped(long window, int codePoint, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen != null && Character.isBmpCodePoint(codePoint)) {
            screen.charTyped((char) codePoint, modifiers);
        }
    }
}
