/* Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer (not served here): levels per dimension, players, commands, ticks, saved data; a save keeps the levels' entities and the players. */
package net.minecraft.server;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Path worldDir;
    private final boolean singleplayer;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    /** Server data (data/<namespace>/<path>) from the classpath, as the mods' data packs. */
    private final ResourceManager resourceManager = location -> {
        URL url = MinecraftServer.class.getClassLoader().getResource("data/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    };
    private final StructureTemplateManager structureManager = new StructureTemplateManager(resourceManager);
    private int tickCount;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    /** A server whose world lives in {@code worldDir}, with the three vanilla dimensions. */
    public MinecraftServer(Path worldDir, boolean singleplayer) {
        this.worldDir = worldDir;
        this.singleplayer = singleplayer;
        createLevel(Level.OVERWORLD);
        createLevel(Level.NETHER);
        createLevel(Level.END);
    }

    /** A level with its saved data, and the entities it had when the world was last saved. */
    private ServerLevel createLevel(ResourceKey<Level> key) {
        ServerLevel level = new ServerLevel(this, key, levelFolder(key).resolve("data"));
        levels.put(key, level);
        Path entities = levelFolder(key).resolve("entities.dat");
        if (Files.exists(entities)) {
            try {
                ListTag list = NbtIo.readCompressed(entities, NbtAccounter.unlimitedHeap()).getList("Entities", Tag.TAG_COMPOUND);
                for (int i = 0; i < list.size(); i++) {
                    EntityType.create(list.getCompound(i), level).ifPresent(level::addFreshEntity);
                }
            } catch (IOException e) {
                LOGGER.error("Could not load the entities of {}", key.location(), e);
            }
        }
        return level;
    }

    /** The world folder for the overworld, dimensions/<namespace>/<path> in it for the others. */
    private Path levelFolder(ResourceKey<Level> key) {
        ResourceLocation id = key.location();
        return key == Level.OVERWORLD ? worldDir : worldDir.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    public boolean isSingleplayer() {
        return singleplayer;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** The level of a dimension: a vanilla one, or one a data pack declares in data/<ns>/dimension/<path>.json. */
    public ServerLevel getLevel(ResourceKey<Level> key) {
        ServerLevel level = levels.get(key);
        if (level == null && resourceManager.getResource(ResourceLocation.fromNamespaceAndPath(
                key.location().getNamespace(), "dimension/" + key.location().getPath() + ".json")).isPresent()) {
            level = createLevel(key);
        }
        return level;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: the tick counter advances and every level ticks. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
    }

    /** Saves the saved data and the entities (players apart) of every level, then the players. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean forced) {
        for (ServerLevel level : getAllLevels()) {
            level.getDataStorage().save();
            ListTag list = new ListTag();
            for (Entity entity : level.getAllEntities()) {
                ResourceLocation type = EntityType.getKey(entity.getType());
                if (!(entity instanceof Player) && type != null) {
                    CompoundTag tag = new CompoundTag();
                    tag.putString("id", type.toString());
                    list.add(entity.saveWithoutId(tag));
                }
            }
            CompoundTag root = new CompoundTag();
            root.put("Entities", list);
            try {
                Files.createDirectories(levelFolder(level.dimension()));
                NbtIo.writeCompressed(root, levelFolder(level.dimension()).resolve("entities.dat"));
            } catch (IOException e) {
                LOGGER.error("Could not save the entities of {}", level.dimension().location(), e);
            }
        }
        playerList.saveAll();
        return true;
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        return new CommandSourceStack(this, Vec3.atCenterOf(overworld.getSharedSpawnPos()), overworld, 4, this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    /** Queued for the server thread: run at the start of its next tick, as packets from clients are. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks, and those they queue, until none is left. */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
