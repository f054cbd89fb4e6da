/* Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader (not served here): the game directory (system property fabric.gameDir, else run/) and its config folder. */
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return StandInLoader.INSTANCE;
    }

    Path getGameDir();

    Path getConfigDir();
}

final class StandInLoader implements FabricLoader {
    static final StandInLoader INSTANCE = new StandInLoader();

    @Override
    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", "run"));
    }

    @Override
    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }
}
