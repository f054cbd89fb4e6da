/* Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Level (not served here): a dimension that keeps its blocks and time. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    public final RandomSource random = RandomSource.create();
    /** Entities in this level; removed ones and ones that moved to another level are dropped on the next query. */
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    /**
     * Fixed for every dimension here, whereas in Minecraft the Nether and End build from y 0 up to
     * 256.
     */
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;

    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside build height this gives air, whereas Minecraft gives void air there.
        return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState());
    }

    /**
     * Flags are ignored, so there are no neighbour updates or client syncs, and it returns true
     * even when the state is unchanged, where Minecraft returns false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) {
            return false;
        }
        if (state.getBlock() == Blocks.AIR) {
            blocks.remove(pos.asLong());
        } else {
            blocks.put(pos.asLong(), state);
        }
        return true;
    }

    /** Every chunk of the stand-in is loaded, so only the build height limits this. */
    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= MIN_BUILD_HEIGHT && pos.getY() < MAX_BUILD_HEIGHT;
    }

    public long getGameTime() {
        return gameTime;
    }

    public boolean isClientSide() {
        // Fixed false unless a subclass overrides it, whereas Minecraft returns true for a
        // client's level.
        return false;
    }

    public RandomSource getRandom() {
        return random;
    }

    public RegistryAccess registryAccess() {
        // Gives an empty registry set here, whereas Minecraft returns the game's registries.
        return RegistryAccess.EMPTY;
    }

    /** The first non-air block (a full cube here) on the ray, walking block by block; a miss at the ray's end otherwise. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 delta = context.getTo().subtract(from);
        int[] cell = {Mth.floor(from.x), Mth.floor(from.y), Mth.floor(from.z)};
        double[] start = {from.x, from.y, from.z};
        double[] direction = {delta.x, delta.y, delta.z};
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            step[axis] = direction[axis] > 0 ? 1 : -1;
            tDelta[axis] = direction[axis] == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(direction[axis]);
            double edge = direction[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            tMax[axis] = direction[axis] == 0 ? Double.POSITIVE_INFINITY : edge * tDelta[axis];
        }
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        Direction face = Direction.UP;
        double t = 0.0;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (!isEmptyBlock(pos)) {
                return new BlockHitResult(from.add(delta.scale(t)), face, pos, t == 0.0);
            }
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[axis];
            cell[axis] += step[axis];
            tMax[axis] += tDelta[axis];
            face = faces[axis][step[axis] > 0 ? 0 : 1];
        }
        Vec3 to = context.getTo();
        return BlockHitResult.miss(to, face, new BlockPos(Mth.floor(to.x), Mth.floor(to.y), Mth.floor(to.z)));
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).getBlock() == Blocks.AIR;
    }

    public boolean addFreshEntity(Entity entity) {
        // A duplicate UUID replaces the earlier entity and still returns true, whereas Minecraft
        // refuses it and returns false.
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** The live entities of this level, in the order they were added. */
    public List<Entity> getAllEntities() {
        entities.values().removeIf(entity -> entity.isRemoved() || entity.level() != this);
        return new ArrayList<>(entities.values());
    }

    public Entity getEntity(int id) {
        for (Entity entity : getAllEntities()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && predicate.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : getEntities(null, area, clazz::isInstance)) {
            T cast = clazz.cast(entity);
            if (predicate.test(cast)) {
                result.add(cast);
            }
        }
        return result;
    }

    /** The y just above the column's highest block (every block of the stand-in blocks motion), or the bottom for an empty column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = MAX_BUILD_HEIGHT - 1; y >= MIN_BUILD_HEIGHT; y--) {
            if (blocks.containsKey(new BlockPos(x, y, z).asLong())) {
                return y + 1;
            }
        }
        return MIN_BUILD_HEIGHT;
    }

    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    /** Every chunk of the stand-in is loaded and full, whatever status is asked for. */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean requireChunk) {
        return new LevelChunk(this, new ChunkPos(x, z));
    }
}
