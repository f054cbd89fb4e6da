/* Stand-in for Minecraft 1.21.1's net.minecraft.core.RegistryAccess (not served here): access to the registries. */
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
