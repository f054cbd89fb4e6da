/* Stand-in for NeoForge 1.21.1's net.neoforged.fml.event.IModBusEvent (not served here): marks events posted on a mod's own bus. */
package net.neoforged.fml.event;

public interface IModBusEvent {
}
