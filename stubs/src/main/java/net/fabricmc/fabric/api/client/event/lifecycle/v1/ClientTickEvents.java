/* Stand-in for Fabric API's net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents (not served here): fired by Minecraft.tick. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

/**
 * Fabric API's START_CLIENT_TICK and world tick events are absent here.
 */
public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = EventFactory.createArrayBacked(EndTick.class, callbacks -> client -> {
        for (EndTick callback : callbacks) {
            callback.onEndTick(client);
        }
    });

    private ClientTickEvents() {
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
