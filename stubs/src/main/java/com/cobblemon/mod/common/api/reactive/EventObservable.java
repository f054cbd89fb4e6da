/* Stand-in for Cobblemon's com.cobblemon.mod.common.api.reactive.EventObservable (not served here): handlers run in priority order when an event is emitted. */
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public class EventObservable<T> {
    private final List<Subscription<T>> subscriptions = new ArrayList<>();

    public void subscribe(Priority priority, Consumer<T> handler) {
        subscriptions.add(new Subscription<>(priority, handler));
        subscriptions.sort(Comparator.comparing(Subscription::priority));
    }

    @SafeVarargs
    public final void emit(T... events) {
        for (T event : events) {
            for (Subscription<T> subscription : List.copyOf(subscriptions)) {
                subscription.handler().accept(event);
            }
        }
    }

    private record Subscription<T>(Priority priority, Consumer<T> handler) {
    }
}
