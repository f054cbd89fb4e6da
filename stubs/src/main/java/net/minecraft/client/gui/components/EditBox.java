/* Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.EditBox (not served here): a one-line text field, typed at its end. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox {
    private String value = "";
    private final int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /** Takes the characters chat allows: printable, not the section sign. */
    public boolean charTyped(char codePoint, int modifiers) {
        if (codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        setValue(value + codePoint);
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
            return true;
        }
        return false;
    }
}
