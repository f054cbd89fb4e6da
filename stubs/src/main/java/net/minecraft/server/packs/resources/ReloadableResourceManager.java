/* Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.ReloadableResourceManager (not served here): the client's assets, read from the classpath as the mods' resource packs. */
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class ReloadableResourceManager implements ResourceManager {
    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ReloadableResourceManager.class.getClassLoader();
        }
        URL url = loader.getResource("assets/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}
