/* Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.DimensionDataStorage (not served here): SavedData in <dir>/<name>.dat (gzip NBT). */
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;

public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            Path file = dataFolder.resolve(key + ".dat");
            if (Files.exists(file)) {
                try {
                    // factory.type() is never used here, so no data fixing runs on older files,
                    // unlike the game.
                    return factory.deserializer().apply(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("data"), registries);
                } catch (IOException e) {
                    LOGGER.error("Error loading saved data: {}", key, e);
                }
            }
            return factory.constructor().get();
        });
    }

    /** Writes every dirty entry to its file. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) {
                return;
            }
            // No DataVersion is written beside data here, unlike the game's saved file.
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(root, dataFolder.resolve(name + ".dat"));
                data.setDirty(false);
            } catch (IOException e) {
                LOGGER.error("Could not save data {}", name, e);
            }
        });
    }
}
