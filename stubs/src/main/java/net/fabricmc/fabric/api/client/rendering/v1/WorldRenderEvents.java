/* Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents (not served here): the world-render stages the mods hook. */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    public static final Event<Last> LAST = EventFactory.createArrayBacked(Last.class, callbacks -> context -> {
        for (Last callback : callbacks) {
            callback.onLast(context);
        }
    });

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext context);
    }
}
