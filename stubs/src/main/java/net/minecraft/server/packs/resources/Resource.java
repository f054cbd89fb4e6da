/* Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.Resource (not served here): one resource file. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Resource {
    private final URL url;

    public Resource(URL url) {
        this.url = url;
    }

    public InputStream open() throws IOException {
        return url.openStream();
    }
}
