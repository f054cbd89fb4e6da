/*
 * Maps gym names to a folder under the game directory's "gyms" folder, holding a compressed NBT
 * structure template and a JSON marker config, and reads configs back. Every name-based path
 * helper goes through sanitizeGymName first, so a name cannot leave the gyms root. exportConfig
 * checks the selection size and required markers and turns absolute marker positions into
 * positions relative to the selection's minimum corner. save then writes the template first and
 * the config second.
 */
package com.nortevan.cobblemoncinematics.structureedit;

import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;
import com.nortevan.cobblemoncinematics.platform.CobblemonCinematicServices;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Disk IO for editor structures.
 *
 * <p>Per-gym folder layout (AUTHORITATIVE):</p>
 * <pre>
 * &lt;gameDir&gt;/gyms/&lt;gymName&gt;/
 * &lt;gameDir&gt;/gyms/&lt;gymName&gt;/&lt;gymName&gt;.nbt
 * &lt;gameDir&gt;/gyms/&lt;gymName&gt;/&lt;gymName&gt;_config.json
 * </pre>
 */
public final class StructureIO {
    private StructureIO() {}

    // ------------------------------------------------------------------
    // Folder/path helpers (AUTHORITATIVE)
    // ------------------------------------------------------------------

    /**
     * Root gyms directory: {@code <gameDir>/gyms/}.
     */
    public static Path gymsRootFolder() {
        return CobblemonCinematicServices.platform().gameDir().resolve("gyms");
    }

    public static void ensureRoot() throws IOException {
        Files.createDirectories(gymsRootFolder());
    }

    /**
     * Sanitizes a gym name to prevent path traversal / invalid filesystem usage.
     * <p>
     * We intentionally keep this conservative: only allow simple single-segment names.
     * </p>
     */
    public static String sanitizeGymName(String gymName) throws IOException {
        if (gymName == null) throw new IOException("Missing gym name.");
        String n = gymName.trim();
        if (n.isEmpty()) throw new IOException("Missing gym name.");
        if (n.contains("/") || n.contains("\\") || n.contains("..")) {
            throw new IOException("Invalid gym name '" + gymName + "'. Use a simple name like 'arena'.");
        }
        return n;
    }

    /**
     * Per-gym folder: {@code gyms/<gymName>/}.
     */
    public static Path gymFolder(String gymName) throws IOException {
        String n = sanitizeGymName(gymName);
        return gymsRootFolder().resolve(n);
    }

    /**
     * Per-gym structure: {@code gyms/<gymName>/<gymName>.nbt}.
     */
    public static Path gymNbtPath(String gymName) throws IOException {
        String n = sanitizeGymName(gymName);
        return gymsRootFolder().resolve(n).resolve(n + ".nbt");
    }

    /**
     * Per-gym config: {@code gyms/<gymName>/<gymName>_config.json}.
     */
    public static Path gymConfigPath(String gymName) throws IOException {
        String n = sanitizeGymName(gymName);
        return gymsRootFolder().resolve(n).resolve(n + "_config.json");
    }

    // ------------------------------------------------------------------
    // Aliases
    // ------------------------------------------------------------------
    public static Path gymNbtPathNamed(String gymName) throws IOException {
        return gymNbtPath(gymName);
    }

    public static Path gymConfigPathNamed(String gymName) throws IOException {
        return gymConfigPath(gymName);
    }

    // ------------------------------------------------------------------
    // Save
    // ------------------------------------------------------------------

    public static void save(ServerLevel level,
                            StructureEditorSession session,
                            GymStructureConfig config) throws IOException {
        // Writes the NBT before the JSON; if the template write throws, no config file is written.
        ensureRoot();

        String gymName = session.structureName();
        gymName = sanitizeGymName(gymName);

        Path folder = gymsRootFolder().resolve(gymName);
        Files.createDirectories(folder);

        Path nbt = folder.resolve(gymName + ".nbt");
        saveNbt(level, session, nbt);

        Path cfg = folder.resolve(gymName + "_config.json");
        Files.writeString(cfg, config.toJson());

        CobblemonCinematicCombat.LOGGER.info("[Editor] Saved gym '{}' (nbt={}, cfg={})", gymName, nbt, cfg);
    }

    private static void saveNbt(ServerLevel level, StructureEditorSession session, Path outPath) throws IOException {
        // Both Optionals are empty exactly when a corner is missing; that case becomes an
        // IOException.
        BlockPos min = session.minCorner().orElseThrow(() -> new IOException("Missing corner 1/2."));
        BlockPos max = session.maxCorner().orElseThrow(() -> new IOException("Missing corner 1/2."));

        StructureTemplate template = new StructureTemplate();

        Vec3i size = new Vec3i(
                (max.getX() - min.getX()) + 1,
                (max.getY() - min.getY()) + 1,
                (max.getZ() - min.getZ()) + 1
        );

        if (size.getX() <= 0 || size.getY() <= 0 || size.getZ() <= 0) {
            throw new IOException("Invalid structure size.");
        }

        // Only X and Z are limited to 320; Y has no limit here.
        int maxSize = 320;
        if (size.getX() > maxSize || size.getZ() > maxSize) {
            throw new IOException("Structure too large: max " + maxSize + "x" + maxSize + " in X/Z.");
        }

        // With includeEntities, entities inside the box are captured as well. Blocks.AIR is passed
        // as the block to skip, so air positions are not stored in the template.
        template.fillFromWorld(
                level,
                min,
                size,
                session.includeEntities(),
                Blocks.AIR
        );

        CompoundTag nbt = template.save(new CompoundTag());
        // The file is gzip-compressed NBT.
        NbtIo.writeCompressed(nbt, outPath);
    }

    // ------------------------------------------------------------------
    // Load helpers
    // ------------------------------------------------------------------

    public static GymStructureConfig loadConfig(Path configJsonPath) throws IOException {
        // A missing file gets a clear message with the path instead of a read error.
        if (!Files.exists(configJsonPath)) {
            throw new IOException("Config not found: " + configJsonPath);
        }
        String json = Files.readString(configJsonPath);
        return GymStructureConfig.fromJson(json);
    }

    // ------------------------------------------------------------------
    // Export config from editor session
    // ------------------------------------------------------------------

    public static GymStructureConfig exportConfig(ServerLevel level,
                                                  StructureEditorSession session) throws IOException {
        BlockPos min = session.minCorner().orElseThrow(() -> new IOException("Missing corner 1/2."));
        BlockPos max = session.maxCorner().orElseThrow(() -> new IOException("Missing corner 1/2."));

        // These are the same size limits saveNbt applies, checked before any file is touched.
        final int HARD_MAX = 320;
        int sizeX = (max.getX() - min.getX()) + 1;
        int sizeY = (max.getY() - min.getY()) + 1;
        int sizeZ = (max.getZ() - min.getZ()) + 1;
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) throw new IOException("Invalid structure size.");
        if (sizeX > HARD_MAX || sizeZ > HARD_MAX) throw new IOException("Structure too large: max 320x320 in X/Z.");

        Map<String, GymStructureConfig.RelPos> rel = new LinkedHashMap<>();
        // The second Pokémon markers are added after SPECTATORS, so in DOUBLES the config map ends
        // with them rather than using the session's requiredPointOrder.
        LinkedHashSet<EditorPoint> required = new LinkedHashSet<>();
        required.add(EditorPoint.TEAM_A_TRAINER_1);
        required.add(EditorPoint.TEAM_B_TRAINER_1);
        required.add(EditorPoint.TEAM_A_POKEMON_1);
        required.add(EditorPoint.TEAM_B_POKEMON_1);
        required.add(EditorPoint.SPECTATORS);

        if (session.arenaMode() == com.nortevan.cobblemoncinematics.structureedit.EditorArenaMode.DOUBLES) {
            required.add(EditorPoint.TEAM_A_POKEMON_2);
            required.add(EditorPoint.TEAM_B_POKEMON_2);
        }

        for (EditorPoint pt : required) {
            BlockPos abs = session.points().get(pt);
            // Any missing required marker stops the export; markers not required in the current
            // mode are left out.
            if (abs == null) throw new IOException("Missing required point: " + pt.name());
            if (abs.getX() < min.getX() || abs.getX() > max.getX()
                    || abs.getY() < min.getY() || abs.getY() > max.getY()
                    || abs.getZ() < min.getZ() || abs.getZ() > max.getZ()) {
                throw new IOException("Point " + pt.name() + " is outside selection bounds.");
            }
            // Keys are enum names and values are offsets from min. With min (100,64,200), a marker
            // at (103,65,210) is stored as (3,1,10).
            rel.put(pt.name(), new GymStructureConfig.RelPos(
                    abs.getX() - min.getX(),
                    abs.getY() - min.getY(),
                    abs.getZ() - min.getZ()
            ));
        }

        return new GymStructureConfig(sizeX, sizeY, sizeZ, session.includeEntities(), rel,
                session.arenaMode());
    }
}
