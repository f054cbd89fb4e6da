/*
 * Builds the gym closing countdown and closed messages, colouring the countdown by time left, and
 * shows text on a player's action bar.
 */
package com.nortevan.cobblemoncinematics.gym;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class GymUi {
    private GymUi() {}

    public static void actionBar(ServerPlayer player, Component text) {
        // Passing true sends the text to the action bar overlay instead of the chat log.
        player.displayClientMessage(text, true);
    }

    /**
     * Above 15 seconds is green, 6 to 15 is yellow, and 5 or less is red, so 16 gives green, 15
     * gives yellow and 5 gives red.
     */
    public static Component closingCountdown(int secondsLeft) {
        ChatFormatting color = secondsLeft > 15
                ? ChatFormatting.GREEN
                : (secondsLeft > 5 ? ChatFormatting.YELLOW : ChatFormatting.RED);

        return Component.literal("This gym is closing in " + secondsLeft + " seconds.")
                .withStyle(color);
    }

    public static Component closedMessage() {
        return Component.literal("The gym has closed!").withStyle(ChatFormatting.GRAY);
    }
}
