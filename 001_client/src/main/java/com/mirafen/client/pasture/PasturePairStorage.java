/*
 * Keeps the pair queue and the auto-pasture switch across restarts in
 * config/mirafen/pasture_pairs.json under the game directory. load replaces the queue with the
 * file's content (a missing or unreadable file leaves it empty); save writes the whole queue.
 */
package com.mirafen.client.pasture;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import net.fabricmc.loader.api.FabricLoader;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PasturePairStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger("mirafen");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private PasturePairStorage() {
    }

    /**
     * The defaults below are what the queue gets when the file is absent, empty or unreadable: no
     * pairs and auto-pasture off.
     */
    public static void load() {
        Path file = file();
        List<PasturePairQueue.Pair> pairs = new ArrayList<>();
        boolean autoPasture = false;

        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file, which the next check turns into the same
                // empty queue as a missing file.
                StoredQueue stored = GSON.fromJson(reader, StoredQueue.class);
                if (stored != null) {
                    autoPasture = stored.autoPasture();
                    // A file without a pairs entry is read as holding no pairs rather than
                    // failing.
                    for (StoredPair pair : stored.pairs() == null ? List.<StoredPair>of() : stored.pairs()) {
                        // A malformed or absent UUID string throws here, and the catch below then
                        // discards every pair read so far, not just this one.
                        pairs.add(new PasturePairQueue.Pair(
                                UUID.fromString(pair.firstUuid()),
                                new PCPosition(pair.firstBox(), pair.firstSlot()),
                                pair.firstName(),
                                UUID.fromString(pair.secondUuid()),
                                new PCPosition(pair.secondBox(), pair.secondSlot()),
                                pair.secondName()
                        ));
                    }
                }
            } catch (IOException | RuntimeException error) {
                LOGGER.warn("Could not read pasture pairs from {}", file, error);
                // Clearing stops a file that fails halfway from restoring a partial queue.
                pairs.clear();
                autoPasture = false;
            }
        }

        // Runs even when no file exists, so load always replaces whatever the queue held; restore
        // does not save, so loading never rewrites the file.
        PasturePairQueue.restore(pairs, autoPasture);
    }

    public static void save() {
        List<StoredPair> pairs = new ArrayList<>();
        for (PasturePairQueue.Pair pair : PasturePairQueue.pairs()) {
            pairs.add(new StoredPair(
                    pair.firstUuid().toString(), box(pair.firstPosition()), slot(pair.firstPosition()), pair.firstName(),
                    pair.secondUuid().toString(), box(pair.secondPosition()), slot(pair.secondPosition()), pair.secondName()
            ));
        }

        Path file = file();
        try {
            // Creates config/mirafen on first save; an existing directory is not an error.
            Files.createDirectories(file.getParent());
            // The writer truncates the old file, so each save holds exactly the current queue; on
            // failure only a warning is logged and the in-memory queue stays as it was.
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(new StoredQueue(PasturePairQueue.autoPastureEnabled(), pairs), writer);
            }
        } catch (IOException error) {
            LOGGER.warn("Could not save pasture pairs to {}", file, error);
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("mirafen").resolve("pasture_pairs.json");
    }

    /**
     * A null position is stored as box 0, slot 0, so after a reload it comes back as PCPosition(0,
     * 0) instead of null.
     */
    private static int box(PCPosition position) {
        return position == null ? 0 : position.getBox();
    }

    private static int slot(PCPosition position) {
        return position == null ? 0 : position.getSlot();
    }

    /**
     * The component names are the JSON keys, so renaming one stops existing files from loading
     * that value.
     */
    private record StoredQueue(boolean autoPasture, List<StoredPair> pairs) {
    }

    private record StoredPair(
            String firstUuid, int firstBox, int firstSlot, String firstName,
            String secondUuid, int secondBox, int secondSlot, String secondName
    ) {
    }
}
