/* Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer (not served here): levels per dimension, players, commands, ticks, saved data. */
package net.minecraft.server;

import com.mojang.logging.LogUtils;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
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

    /** A server whose world lives in {@code worldDir}, with the three vanilla dimensions. */
    public MinecraftServer(Path worldDir, boolean singleplayer) {
        this.worldDir = worldDir;
        this.singleplayer = singleplayer;
        createLevel(Level.OVERWORLD);
        createLevel(Level.NETHER);
        createLevel(Level.END);
    }

    private ServerLevel createLevel(ResourceKey<Level> key) {
        ResourceLocation id = key.location();
        Path dataFolder = key == Level.OVERWORLD ? worldDir.resolve("data")
                : worldDir.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data");
        ServerLevel level = new ServerLevel(this, key, dataFolder);
        levels.put(key, level);
        return level;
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

    /** Saves the saved data of every level. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean forced) {
        for (ServerLevel level : getAllLevels()) {
            level.getDataStorage().save();
        }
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

    /** Everything runs on the one game thread here, so the task runs now. */
    public void execute(Runnable task) {
        task.run();
    }
}
