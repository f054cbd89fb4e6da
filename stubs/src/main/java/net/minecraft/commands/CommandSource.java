/* Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandSource (not served here): who receives command feedback. */
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
