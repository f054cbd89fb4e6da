/* Stand-in for Minecraft 1.21.1's net.minecraft.client.MouseHandler (not served here): cursor position and clicks, with Fabric's screen mouse events. */
package net.minecraft.client;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.screens.Screen;
import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** GLFW's cursor callback: the position in window pixels. */
    public void onMove(long window, double x, double y) {
        xpos = x;
        ypos = y;
    }

    /** GLFW's button callback: a press goes to the open screen at the GUI-scaled cursor position. */
    public void onPress(long window, int button, int action, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen == null || action != GLFW.GLFW_PRESS) {
            return;
        }
        double x = xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
        double y = ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
        if (ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, x, y, button)) {
            screen.mouseClicked(x, y, button);
        }
    }
}
