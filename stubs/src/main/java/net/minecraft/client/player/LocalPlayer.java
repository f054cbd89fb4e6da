/* Stand-in for Minecraft 1.21.1's net.minecraft.client.player.LocalPlayer (not served here): the client's own player. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The player the client plays as, in the level it was given (a new one comes with each level, as on respawn). */
    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.minecraft = minecraft;
    }

    @Override
    public void displayClientMessage(Component chatComponent, boolean actionBar) {
        if (actionBar) {
            minecraft.gui.setOverlayMessage(chatComponent, false);
        } else {
            minecraft.gui.getChat().addMessage(chatComponent);
        }
    }
}
