/* Stand-in for NeoForge 1.21.1's net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent (not served here): posted on the mod bus so mods register their payloads. */
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /** A registrar for the mod's payloads (version "1" until versioned). */
    public PayloadRegistrar registrar(String modId) {
        return new PayloadRegistrar("1");
    }
}
