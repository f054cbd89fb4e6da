/* Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Gui (not served here): the HUD's action-bar message and chat. */
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessageString;

    public void setOverlayMessage(Component component, boolean animateColor) {
        overlayMessageString = component;
    }

    /** The action-bar message last set (read by the stand-in host's console). */
    public Component getOverlayMessage() {
        return overlayMessageString;
    }

    public ChatComponent getChat() {
        return chat;
    }
}
