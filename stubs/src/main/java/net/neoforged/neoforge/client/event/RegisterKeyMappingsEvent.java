/* Stand-in for NeoForge 1.21.1's net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent (not served here): posted on the mod bus so mods add their key mappings. */
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> registered = new ArrayList<>();

    /** The stand-in KeyMapping is live from its construction; registering lists it with the options' mappings. */
    public void register(KeyMapping key) {
        registered.add(key);
        Options options = Minecraft.getInstance().options;
        options.keyMappings = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        options.keyMappings[options.keyMappings.length - 1] = key;
    }

    public List<KeyMapping> getRegistered() {
        return registered;
    }
}
