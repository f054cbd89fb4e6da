/* Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.ChatComponent (not served here): the chat lines shown. */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> allMessages = new ArrayList<>();

    public void addMessage(Component message) {
        allMessages.add(message);
    }

    /** Every line added, oldest first (read by the stand-in host's console). */
    public List<Component> getMessages() {
        return allMessages;
    }
}
