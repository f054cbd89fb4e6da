/* Stand-in for Minecraft 1.21.1's net.minecraft.core.Registry (not served here): the type registry keys point at. */
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    ResourceKey<? extends Registry<T>> key();

    /** Adds an entry (the real game goes through WritableRegistry); see the static register. */
    Holder.Reference<T> register(ResourceLocation location, T value);

    T get(ResourceLocation location);

    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation location);

    Set<ResourceLocation> keySet();

    Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation location, T value) {
        registry.register(location, value);
        return value;
    }
}
