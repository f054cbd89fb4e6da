/*
 * Places a named gym structure into the void level and moves entities onto named points of it. The
 * gym name is sanitized on construction. Placement loads structure NBT from a disk file first and
 * a mod resource second, then records the origin and a placed flag; teleporting and announcer
 * playback throw until that has happened. Named points come from a JSON config, also read
 * disk-first then resource, cached per gym name in a static map shared by all instances, and
 * resolved as block offsets from the origin. Display names come from the config file's base name,
 * falling back to the sanitized name, and are title-cased.
 */
package com.nortevan.cobblemoncinematics.gym;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;
import com.nortevan.cobblemoncinematics.sounds.SoundUtils;
import com.nortevan.cobblemoncinematics.sounds.Sounds;
import com.nortevan.cobblemoncinematics.structureedit.StructureIO;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

public class Gym {

    /**
     * Sanitized gym name, used to build the NBT and config paths and as the config cache key.
     */
    private String name;
    private MinecraftServer server;
    private ServerLevel voidLevel;
    /**
     * Set together with origin only once placeGymOrThrow finishes placing the template.
     */
    private boolean placed = false;
    private BlockPos origin;

    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Wraps any message in a literal chat component so placement failures reach the command source
     * as command errors.
     */
    private static final DynamicCommandExceptionType ERROR =
            new DynamicCommandExceptionType(msg -> Component.literal(String.valueOf(msg)));
    /**
     * Shared by every Gym and by the static resolvePoint. ConcurrentHashMap.computeIfAbsent stores
     * no entry when the loader returns null, so a missing or broken config is retried on the next
     * lookup. A parsed config is never removed by this class.
     */
    private static final Map<String, ArenaConfig> CONFIG_CACHE = new ConcurrentHashMap<>();

    public Gym(String gymName, MinecraftServer server) {
        this.server = server;
        try {
            this.name = StructureIO.sanitizeGymName(gymName);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid gym name: " + gymName, e);
        }
        this.voidLevel = server.getLevel(GymEngine.GYM_VOID);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return resolveDisplayName(server, name);
    }

    /**
     * Takes the config file's base name, first from disk, then from mod resources, then from the
     * sanitized name, and title-cases it; a blank or null input gives "Arena".
     */
    public static String resolveDisplayName(MinecraftServer server, String gymName) {
        if (gymName == null || gymName.isBlank()) return "Arena";
        String sanitized;
        String fromConfig = null;
        try {
            sanitized = StructureIO.sanitizeGymName(gymName);
        } catch (Exception ignored) {
            // Unsanitizable input is still shown: its path and suffixes are stripped and the rest
            // is title-cased.
            return toTitleCaseName(extractConfigBaseName(gymName));
        }

        try {
            Path configPath = StructureIO.gymConfigPath(sanitized);
            if (Files.exists(configPath)) {
                fromConfig = extractConfigBaseName(configPath.getFileName().toString());
            }
        } catch (Exception ignored) {}

        // The resource lookup runs only when the disk gave nothing usable and a server is
        // available.
        if ((fromConfig == null || fromConfig.isBlank()) && server != null) {
            try {
                ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(
                        "cobblemoncinematiccombat",
                        "structure/gyms/" + sanitized + "/" + sanitized + "_config.json"
                );
                Optional<Resource> resOpt = server.getResourceManager().getResource(rl);
                if (resOpt.isPresent()) {
                    fromConfig = extractConfigBaseName(rl.getPath());
                }
            } catch (Exception ignored) {}
        }

        if (fromConfig == null || fromConfig.isBlank()) {
            fromConfig = sanitized;
        }
        return toTitleCaseName(fromConfig);
    }

    /**
     * Keeps the text after the last forward or back slash, then removes a case-insensitive ".json"
     * suffix and after it "_config". For example, "structure/gyms/ice/ice_config.json" gives
     * "ice". Removing ".json" first leaves "_config" at the end so it can be matched.
     */
    private static String extractConfigBaseName(String fileOrPath) {
        String raw = fileOrPath == null ? "" : fileOrPath.trim();
        int sep = Math.max(raw.lastIndexOf('/'), raw.lastIndexOf('\\'));
        if (sep >= 0) {
            raw = raw.substring(sep + 1);
        }
        String lower = raw.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".json")) {
            raw = raw.substring(0, raw.length() - ".json".length());
            lower = raw.toLowerCase(Locale.ROOT);
        }
        if (lower.endsWith("_config")) {
            raw = raw.substring(0, raw.length() - "_config".length());
        }
        return raw.trim();
    }

    private static String toTitleCaseName(String rawName) {
        String normalized = rawName == null ? "" : rawName.trim();
        if (normalized.isEmpty()) return "Arena";

        // Splits camelCase before the case is normalized, then treats underscores and hyphens as
        // spaces. For example, "FIRE_gym-two" becomes "Fire Gym Two" and "iceCave2" becomes "Ice
        // Cave2".
        normalized = normalized.replaceAll("([a-z0-9])([A-Z])", "$1 $2");
        normalized = normalized.replace('_', ' ').replace('-', ' ').trim();
        // Input made only of separators, such as "__", ends up empty here.
        if (normalized.isEmpty()) return "Arena";

        String[] words = normalized.split("\\s+");
        StringBuilder out = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                out.append(word.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return out.isEmpty() ? "Arena" : out.toString();
    }

    public void placeGymOrThrow(BlockPos origin) throws CommandSyntaxException {
        // Null means neither the disk file nor the resource existed or could be read; the error
        // lists both locations that were checked.
        CompoundTag nbt = loadGymNbt(voidLevel.getServer());
        if (nbt == null) {
            Path diskPath = diskNbtPath();
            String res = "structure/gyms/" + name + "/" + name + ".nbt";
            throw ERROR.create("Gym '" + name + "' not found.\nExpected either:\n- " + diskPath +
                    "\n- data/cobblemoncinematiccombat/" + res);
        }

        StructureTemplate template = new StructureTemplate();
        HolderGetter<Block> blockGetter = voidLevel.holderLookup(Registries.BLOCK);
        // Block states in the NBT are resolved through the void level's block registry.
        template.load(blockGetter, nbt);

        // Entities stored in the structure are placed along with the blocks.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(Rotation.NONE)
                .setIgnoreEntities(false);

        // Loads the chunk holding the origin before the template is written into it.
        voidLevel.getChunkAt(origin);
        // Origin is passed as both the placement position and the pivot; with Rotation.NONE the
        // pivot has no effect.
        template.placeInWorld(voidLevel, origin, origin, settings, voidLevel.getRandom(), 2);

        // Reached only when placement did not throw, so a failed placement leaves the previous
        // placed and origin values unchanged.
        this.placed = true;
        this.origin = origin;
        CobblemonCinematicCombat.LOGGER.info("[Gym] Placed gym '{}' at {}", name, origin);
    }

    public void TeleportEntity(Entity entity, GymPosition position) {
        if (!placed) throw new IllegalStateException("Gym not placed yet");

        // The position's string form is the key into the config's points. When the key or the
        // config is missing, the entity goes to the centre of the origin block, two blocks up.
        Vec3 targetPos = resolvePoint(position.toString());
        if (targetPos != null) {
            teleportToArena(entity, targetPos);
        } else {
            teleportToArena(entity, new Vec3(origin.getX() + 0.5, origin.getY() + 2.0, origin.getZ() + 0.5));
        }
    }

    /**
     * Plays an announcer sound above both trainer stations, plus a quieter copy at the arena center.
     */
    public void playAnnouncer(Collection<ServerPlayer> players, Sounds.RegisteredSound soundEvent) {
        if (!placed) throw new IllegalStateException("Gym not placed yet");

        // Each trainer spot plays at full volume three blocks above the spot. The extra copy plays
        // at half volume at the trainers' midpoint, or at the origin block's centre, with no
        // height offset.
        Vec3 player1Spot = resolvePoint("TEAM_A_TRAINER_1");
        Vec3 player2Spot = resolvePoint("TEAM_B_TRAINER_1");
        Vec3 center = resolveCenter();
        Vec3 fallback = center != null ? center : (origin != null ? Vec3.atCenterOf(origin) : null);

        if (player1Spot != null) {
            SoundUtils.playToPlayers(players, soundEvent, SoundSource.MASTER, player1Spot.x, player1Spot.y + 3.0, player1Spot.z, 1.2f, 1.0f);
        }
        if (player2Spot != null) {
            SoundUtils.playToPlayers(players, soundEvent, SoundSource.MASTER, player2Spot.x, player2Spot.y + 3.0, player2Spot.z, 1.2f, 1.0f);
        }
        if (fallback != null) {
            SoundUtils.playToPlayers(players, soundEvent, SoundSource.MASTER, fallback.x, fallback.y, fallback.z, 0.5f, 1.0f);
        }
    }

    /**
     * A failed disk read is logged and falls through to the resource. Both sources must be
     * gzip-compressed NBT, and no size limit is applied while reading.
     */
    private CompoundTag loadGymNbt(MinecraftServer server) {
        try {
            Path p = diskNbtPath();
            if (Files.exists(p)) {
                try (InputStream in = Files.newInputStream(p)) {
                    return NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
                }
            }
        } catch (Exception e) {
            CobblemonCinematicCombat.LOGGER.warn("[Gym] Disk NBT load failed for '{}': {}", name, e.toString());
        }
        try {
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("cobblemoncinematiccombat", "structure/gyms/" + name + "/" + name + ".nbt");
            Optional<Resource> resOpt = server.getResourceManager().getResource(rl);
            if (resOpt.isPresent()) {
                try (InputStream in = resOpt.get().open()) {
                    return NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
                }
            }
        } catch (Exception e) {
            CobblemonCinematicCombat.LOGGER.warn("[Gym] Resource NBT load failed for '{}': {}", name, e.toString());
        }
        return null;
    }

    private Path diskNbtPath() {
        try {
            return StructureIO.gymNbtPath(name);
        } catch (Exception ignored) {
            // When the sanitizing path helper throws, the path is built directly under the gyms
            // root folder from the raw name.
            return StructureIO.gymsRootFolder().resolve(String.valueOf(name)).resolve(name + ".nbt");
        }
    }

    private Vec3 resolvePoint(String key) {
        return resolvePoint(server, name, origin, key);
    }

    private void teleportToArena(Entity entity, Vec3 targetPos) {
        // Players keep their facing through the player teleport. Other entities use the general
        // overload with no relative flags, so the coordinates are absolute.
        if (entity instanceof ServerPlayer player) {
            player.teleportTo(voidLevel, targetPos.x, targetPos.y, targetPos.z, player.getYRot(), player.getXRot());
            return;
        }
        entity.teleportTo(voidLevel, targetPos.x, targetPos.y, targetPos.z, Set.of(), entity.getYRot(), entity.getXRot());
    }

    /**
     * Midpoint example: trainer A at (10.5, 64, 0.5) and trainer B at (10.5, 64, 20.5) give (10.5,
     * 64, 10.5). With one spot missing, the other is used. This returns null only when neither
     * spot resolves and no origin is set.
     */
    public Vec3 resolveCenter() {
        Vec3 teamA = resolvePoint("TEAM_A_TRAINER_1");
        Vec3 teamB = resolvePoint("TEAM_B_TRAINER_1");
        if (teamA != null && teamB != null) {
            return teamA.add(teamB).scale(0.5);
        }
        if (teamA != null) return teamA;
        if (teamB != null) return teamB;
        return origin != null ? Vec3.atCenterOf(origin) : null;
    }

    public static Vec3 resolvePoint(MinecraftServer server, String gymName, BlockPos origin, GymPosition position) {
        if (position == null) return null;
        return resolvePoint(server, gymName, origin, position.toString());
    }

    /**
     * Returns null when any input is missing or blank, or when the config or the key is absent.
     * Example: origin (100, 64, 200) and a point with dx 3, dy 1, dz -4 give (103.5, 65, 196.5). X
     * and Z are centred in the block, but Y is not, so the result is the block's bottom face.
     */
    public static Vec3 resolvePoint(MinecraftServer server, String gymName, BlockPos origin, String key) {
        if (server == null || gymName == null || gymName.isBlank() || origin == null || key == null || key.isBlank()) {
            return null;
        }
        // Keyed by the gymName given, so callers of this static method should pass the same
        // sanitized form that instances use.
        ArenaConfig cfg = CONFIG_CACHE.computeIfAbsent(gymName, n -> loadGymConfig(server, n));
        if (cfg == null || cfg.points == null) return null;

        Gym.Point p = cfg.points.get(key);
        if (p == null) return null;

        // On each axis dx, dy or dz wins over x, y or z. If both are absent the offset is 0.
        int dx = p.dx != null ? p.dx : (p.x != null ? p.x : 0);
        int dy = p.dy != null ? p.dy : (p.y != null ? p.y : 0);
        int dz = p.dz != null ? p.dz : (p.z != null ? p.z : 0);

        return new Vec3(origin.getX() + dx + 0.5, origin.getY() + dy, origin.getZ() + dz + 0.5);
    }

    /**
     * Reads the disk config first and the mod resource second, logging and skipping a source that
     * fails to read or parse. Null means neither source gave a config.
     */
    private static ArenaConfig loadGymConfig(MinecraftServer server, String name) {
        try {
            Path p = StructureIO.gymConfigPath(name);
            if (Files.exists(p)) {
                String json = Files.readString(p);
                return GSON.fromJson(json, ArenaConfig.class);
            }
        } catch (Exception e) {
            CobblemonCinematicCombat.LOGGER.warn("[Gym] Disk JSON load failed for '{}': {}", name, e.toString());
        }
        try {
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("cobblemoncinematiccombat", "structure/gyms/" + name + "/" + name + "_config.json");
            Optional<Resource> resOpt = server.getResourceManager().getResource(rl);
            if (resOpt.isPresent()) {
                try (InputStream in = resOpt.get().open()) {
                    String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    return GSON.fromJson(json, ArenaConfig.class);
                }
            }
        } catch (Exception e) {
            CobblemonCinematicCombat.LOGGER.warn("[Gym] Resource JSON load failed for '{}': {}", name, e.toString());
        }
        return null;
    }

    /**
     * Block offsets from the placed origin. The d-prefixed and plain fields are alternative
     * spellings, chosen separately for each axis.
     */
    public static final class Point {
        public Integer dx, dy, dz;
        public Integer x, y, z;
    }
}
