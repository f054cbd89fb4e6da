/*
 * Keeps a name-keyed table of gym folders found under the gyms root, so that other code can list
 * or look up gyms without touching disk. reloadFromDisk scans each subfolder, checks that both its
 * structure file and its config file exist, parses the config and keeps it only if every size is
 * positive, then swaps the result into the shared table. Folders that fail any check are skipped
 * silently rather than aborting the scan.
 */
package com.nortevan.cobblemoncinematics.gymio;

import com.nortevan.cobblemoncinematics.structureedit.GymStructureConfig;
import com.nortevan.cobblemoncinematics.structureedit.StructureIO;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory registry of gyms discovered from disk (by folder name).
 */
public final class GymRegistry {
    /**
     * Shared table of every loaded gym, keyed by folder name; it is only replaced wholesale by
     * reloadFromDisk.
     */
    private static final Map<String, GymDescriptor> GYMS = new ConcurrentHashMap<>();

    private GymRegistry() {}

    public static Collection<GymDescriptor> all() {
        // Read-only view over the live values, so later reloads show through it rather than being
        // a snapshot.
        return Collections.unmodifiableCollection(GYMS.values());
    }

    public static Optional<GymDescriptor> get(String name) {
        // The null guard is needed because ConcurrentHashMap throws on a null key instead of
        // returning null.
        if (name == null) return Optional.empty();
        return Optional.ofNullable(GYMS.get(name));
    }

    public static boolean contains(String name) {
        return name != null && GYMS.containsKey(name);
    }

    public static int size() {
        return GYMS.size();
    }

    /**
     * Reloads the registry from the gyms folder on disk.
     * Keeps only gym folders that have both a structure file and a readable config with positive bounds.
     * @return number of loaded gyms
     */
    public static int reloadFromDisk() throws Exception {
        Path root = StructureIO.gymsRootFolder();
        // Creating the root first means a fresh install scans an empty folder instead of failing
        // to open the stream.
        Files.createDirectories(root);

        // Results collect here first, so an exception from the directory stream leaves the current
        // table untouched.
        Map<String, GymDescriptor> next = new HashMap<>();

        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(root, dir -> Files.isDirectory(dir))) {
            for (Path d : dirs) {
                String name = d.getFileName().toString();
                if (name == null || name.isBlank()) continue;

                Path nbt;
                Path conf;
                try {
                    nbt = StructureIO.gymNbtPath(name);
                    conf = StructureIO.gymConfigPath(name);
                } catch (Exception e) {
                    continue;
                }

                // Both files must already exist; a folder holding only one of them is ignored.
                if (!Files.exists(nbt) || !Files.exists(conf)) continue;

                GymStructureConfig cfg;
                try {
                    String json = Files.readString(conf);
                    cfg = GymStructureConfig.fromJson(json);
                } catch (Exception e) {
                    continue;
                }
                // A config that parses to null, or whose read or parse throws, drops just this
                // folder.
                if (cfg == null) continue;

                int sx = cfg.sizeX(), sy = cfg.sizeY(), sz = cfg.sizeZ();
                boolean includeEntities = cfg.includeEntities();
                // A zero or negative extent on any axis, for example sizes 16, 0, 16, excludes the
                // gym.
                if (sx <= 0 || sy <= 0 || sz <= 0) continue;

                GymDescriptor desc = new GymDescriptor(name, d, nbt, conf, sx, sy, sz, includeEntities);
                next.put(name, desc);
            }
        }

        // The old entries are replaced only after the whole scan succeeds, and the count returned
        // is the size after the swap.
        GYMS.clear();
        GYMS.putAll(next);
        return GYMS.size();
    }
}
