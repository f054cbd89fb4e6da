/* Stand-in for Fabric API's screen extensions (not served here): the events each screen owns, renewed on every init. */
package net.fabricmc.fabric.impl.client.screen;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.Screen;

/**
 * Each screen's events are kept in a weak map keyed by the screen, not in fields on the screen
 * itself as in Fabric.
 */
public final class ScreenExtensions {
    private static final Map<Screen, Map<Class<?>, Event<?>>> EVENTS = new WeakHashMap<>();

    private ScreenExtensions() {
    }

    public static void reset(Screen screen) {
        EVENTS.remove(screen);
    }

    @SuppressWarnings("unchecked")
    public static <T> Event<T> event(Screen screen, Class<T> type, Function<T[], T> invokerFactory) {
        return (Event<T>) EVENTS.computeIfAbsent(screen, s -> new HashMap<>())
                .computeIfAbsent(type, t -> EventFactory.createArrayBacked(type, invokerFactory));
    }
}
