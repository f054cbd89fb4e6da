/* Stand-in for NeoForge 1.21.1's net.neoforged.fml.loading.FMLPaths (not served here): the game folders, set by the loader. */
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path rootPath) {
        for (FMLPaths path : values()) {
            path.absolute = rootPath.resolve(path.relative).toAbsolutePath().normalize();
        }
    }

    public Path get() {
        if (absolute == null) {
            throw new IllegalStateException("FMLPaths not loaded yet");
        }
        return absolute;
    }
}
