/* Stand-in for Minecraft 1.21.1's net.minecraft.core.HolderLookup (not served here): registry lookups by registry key. */
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider {
        /** The stand-in has one set of registries: the built-in ones. */
        @SuppressWarnings("unchecked")
        default <T> HolderGetter<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
            if (registry == null) {
                throw new IllegalStateException("Missing registry: " + key);
            }
            return (HolderGetter<T>) registry;
        }
    }
}
