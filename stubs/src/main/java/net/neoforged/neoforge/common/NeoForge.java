/* Stand-in for NeoForge 1.21.1's net.neoforged.neoforge.common.NeoForge (not served here): the game event bus, on the served bus library. */
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
