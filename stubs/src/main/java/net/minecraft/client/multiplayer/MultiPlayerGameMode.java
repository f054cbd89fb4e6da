/* Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.MultiPlayerGameMode (not served here): the client's block use, which Fabric's UseBlockCallback sees first; a use it lets pass goes to the server and waits in sentToServer. */
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;

import java.util.ArrayDeque;
import java.util.Queue;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    public final Queue<BlockHitResult> sentToServer = new ArrayDeque<>();

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult) {
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, minecraft.level, hand, hitResult);
        if (result == InteractionResult.PASS) {
            sentToServer.add(hitResult);
        }
        return result;
    }
}
