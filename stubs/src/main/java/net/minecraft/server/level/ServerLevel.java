/* Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel (not served here): a server dimension with its saved data. */
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public <T> HolderGetter<T> holderLookup(ResourceKey<? extends Registry<? extends T>> registry) {
        return registryAccess().lookupOrThrow(registry);
    }

    public BlockPos getSharedSpawnPos() {
        // The spawn is fixed here, whereas the real level returns the spawn point stored in its
        // level data.
        return new BlockPos(0, 64, 0);
    }

    /** Every chunk of the stand-in is loaded (blocks live in the level). */
    public LevelChunk getChunkAt(BlockPos pos) {
        return new LevelChunk(this, new ChunkPos(pos));
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public <T extends Entity> void getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate, List<? super T> output) {
        for (Entity entity : getAllEntities()) {
            T cast = test.tryCast(entity);
            if (cast != null && predicate.test(cast)) {
                output.add(cast);
            }
        }
    }

    /** Sends particles to one player (its connection gets the packet). */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
                                                             double x, double y, double z, int count,
                                                             double xDist, double yDist, double zDist, double speed) {
        if (player.level() != this) {
            return false;
        }
        // This sends to a player at any distance in this level. The real method sends only when
        // the player is within 32 blocks, or 512 when longDistance is true.
        player.connection.send(new ClientboundLevelParticlesPacket(particle, longDistance, x, y, z,
                (float) xDist, (float) yDist, (float) zDist, (float) speed, count));
        return true;
    }

    /** One game tick: time advances and every entity ticks. */
    public void tick() {
        gameTime++;
        for (Entity entity : getAllEntities()) {
            entity.tick();
        }
    }
}
