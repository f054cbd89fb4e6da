/* Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate (not served here): blocks and entities copied from a level, saved as NBT and placed again. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class StructureTemplate {
    /**
     * This is a fixed number here, where the game writes its running data version.
     */
    private static final int DATA_VERSION = 3955;

    private final List<BlockInfo> blocks = new ArrayList<>();
    private final List<EntityInfo> entities = new ArrayList<>();
    private Vec3i size = BlockPos.ZERO;

    public Vec3i getSize() {
        return size;
    }

    /** Copies the box at {@code pos} of {@code size}: every block except {@code toIgnore}, and, if asked, the non-player entities. */
    public void fillFromWorld(Level level, BlockPos pos, Vec3i size, boolean withEntities, Block toIgnore) {
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) {
            return;
        }
        this.size = size;
        blocks.clear();
        entities.clear();
        for (int x = 0; x < size.getX(); x++) {
            for (int y = 0; y < size.getY(); y++) {
                for (int z = 0; z < size.getZ(); z++) {
                    // Only block states are copied here; block entity data is not kept, unlike the
                    // game's template.
                    BlockState state = level.getBlockState(new BlockPos(pos.getX() + x, pos.getY() + y, pos.getZ() + z));
                    if (toIgnore == null || state.getBlock() != toIgnore) {
                        blocks.add(new BlockInfo(new BlockPos(x, y, z), state));
                    }
                }
            }
        }
        if (withEntities) {
            AABB box = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + size.getX(), pos.getY() + size.getY(), pos.getZ() + size.getZ());
            for (Entity entity : level.getEntities(null, box, e -> !(e instanceof Player))) {
                ResourceLocation id = EntityType.getKey(entity.getType());
                if (id == null) {
                    continue;
                }
                CompoundTag nbt = entity.saveWithoutId(new CompoundTag());
                nbt.putString("id", id.toString());
                Vec3 relative = entity.position().subtract(new Vec3(pos.getX(), pos.getY(), pos.getZ()));
                entities.add(new EntityInfo(relative, nbt));
            }
        }
    }

    /** Places the blocks (and, unless the settings ignore them, the entities) with {@code pos} as the low corner. */
    public boolean placeInWorld(ServerLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) {
            return false;
        }
        for (BlockInfo info : blocks) {
            level.setBlock(new BlockPos(pos.getX() + info.pos().getX(), pos.getY() + info.pos().getY(), pos.getZ() + info.pos().getZ()), info.state(), flags);
        }
        if (!settings.isIgnoreEntities()) {
            for (EntityInfo info : entities) {
                CompoundTag nbt = new CompoundTag();
                for (String key : info.nbt().getAllKeys()) {
                    if (!key.equals("UUID")) {
                        nbt.put(key, info.nbt().get(key));
                    }
                }
                EntityType.create(nbt, level).ifPresent(entity -> {
                    Vec3 at = info.pos().add(pos.getX(), pos.getY(), pos.getZ());
                    entity.moveTo(at.x, at.y, at.z, entity.getYRot(), entity.getXRot());
                    level.addFreshEntity(entity);
                });
            }
        }
        return true;
    }

    public CompoundTag save(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockList = new ListTag();
        for (BlockInfo info : blocks) {
            int index = palette.indexOf(info.state());
            if (index < 0) {
                index = palette.size();
                palette.add(info.state());
            }
            CompoundTag entry = new CompoundTag();
            entry.put("pos", intList(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            entry.putInt("state", index);
            blockList.add(entry);
        }
        ListTag paletteList = new ListTag();
        for (BlockState state : palette) {
            CompoundTag entry = new CompoundTag();
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            // Only the block name is written here, with no Properties tag as the game writes, so
            // load gives each block its default state.
            entry.putString("Name", String.valueOf(id == null ? ResourceLocation.withDefaultNamespace("air") : id));
            paletteList.add(entry);
        }
        ListTag entityList = new ListTag();
        for (EntityInfo info : entities) {
            CompoundTag entry = new CompoundTag();
            ListTag position = new ListTag();
            position.add(DoubleTag.valueOf(info.pos().x));
            position.add(DoubleTag.valueOf(info.pos().y));
            position.add(DoubleTag.valueOf(info.pos().z));
            entry.put("pos", position);
            entry.put("blockPos", intList((int) Math.floor(info.pos().x), (int) Math.floor(info.pos().y), (int) Math.floor(info.pos().z)));
            entry.put("nbt", info.nbt());
            entityList.add(entry);
        }
        tag.put("palette", paletteList);
        tag.put("blocks", blockList);
        tag.put("entities", entityList);
        tag.put("size", intList(size.getX(), size.getY(), size.getZ()));
        tag.putInt("DataVersion", DATA_VERSION);
        return tag;
    }

    /** Reads what {@link #save} writes; block names this stand-in does not know yet become new blocks of that name. */
    public void load(HolderGetter<Block> blockGetter, CompoundTag tag) {
        blocks.clear();
        entities.clear();
        ListTag sizeList = tag.getList("size", Tag.TAG_INT);
        size = new Vec3i(sizeList.getInt(0), sizeList.getInt(1), sizeList.getInt(2));
        List<BlockState> palette = new ArrayList<>();
        ListTag paletteList = tag.getList("palette", Tag.TAG_COMPOUND);
        for (int i = 0; i < paletteList.size(); i++) {
            ResourceLocation id = ResourceLocation.parse(paletteList.getCompound(i).getString("Name"));
            Block block = blockGetter.get(ResourceKey.create(Registries.BLOCK, id)).map(Holder::value)
                    .orElseGet(() -> Registry.register(BuiltInRegistries.BLOCK, id, new Block()));
            palette.add(block.defaultBlockState());
        }
        ListTag blockList = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag entry = blockList.getCompound(i);
            ListTag position = entry.getList("pos", Tag.TAG_INT);
            blocks.add(new BlockInfo(new BlockPos(position.getInt(0), position.getInt(1), position.getInt(2)), palette.get(entry.getInt("state"))));
        }
        ListTag entityList = tag.getList("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag entry = entityList.getCompound(i);
            ListTag position = entry.getList("pos", Tag.TAG_DOUBLE);
            entities.add(new EntityInfo(new Vec3(position.getDouble(0), position.getDouble(1), position.getDouble(2)), entry.getCompound("nbt")));
        }
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int value : values) {
            list.add(IntTag.valueOf(value));
        }
        return list;
    }

    private record BlockInfo(BlockPos pos, BlockState state) {
    }

    private record EntityInfo(Vec3 pos, CompoundTag nbt) {
    }
}
