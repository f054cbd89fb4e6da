/* Stand-in for NeoForge 1.21.1's net.neoforged.neoforge.network.handling.IPayloadContext (not served here): the receiving side of a payload. */
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving player: the server's player for payloads to the server, the local player for payloads to the client. */
    Player player();

    /** Runs the work on the receiving side's main thread. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
