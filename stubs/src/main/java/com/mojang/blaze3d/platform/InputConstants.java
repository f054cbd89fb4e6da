/* Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.InputConstants (not served here): key codes (GLFW's) and their display names. */
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_O = GLFW.GLFW_KEY_O;
    public static final int UNKNOWN = GLFW.GLFW_KEY_UNKNOWN;

    private InputConstants() {
    }

    /** The name Minecraft's en_us shows for a keyboard key: letters, digits, F-keys, a few named keys. */
    public static String displayName(int keyCode) {
        if (keyCode == UNKNOWN) {
            return "Not Bound";
        }
        if (keyCode >= GLFW.GLFW_KEY_F1 && keyCode <= GLFW.GLFW_KEY_F25) {
            return "F" + (keyCode - GLFW.GLFW_KEY_F1 + 1);
        }
        if (keyCode >= GLFW.GLFW_KEY_A && keyCode <= GLFW.GLFW_KEY_Z || keyCode >= GLFW.GLFW_KEY_0 && keyCode <= GLFW.GLFW_KEY_9) {
            return String.valueOf((char) keyCode);
        }
        return switch (keyCode) {
            case GLFW.GLFW_KEY_SPACE -> "Space";
            case GLFW.GLFW_KEY_ENTER -> "Enter";
            case GLFW.GLFW_KEY_ESCAPE -> "Escape";
            case GLFW.GLFW_KEY_TAB -> "Tab";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "Left Shift";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "Left Control";
            default -> "Key " + keyCode;
        };
    }
}
