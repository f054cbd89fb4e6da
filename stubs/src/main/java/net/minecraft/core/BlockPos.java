/* Stand-in for Minecraft 1.21.1's net.minecraft.core.BlockPos (not served here): members the mods call. */
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** Packs x and z into 26 bits each and y into 12, as Minecraft does. */
    public long asLong() {
        return ((long) getX() & 0x3FFFFFFL) << 38 | ((long) getZ() & 0x3FFFFFFL) << 12 | ((long) getY() & 0xFFFL);
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(int distance) {
        return new BlockPos(getX(), getY() + distance, getZ());
    }

    public BlockPos below() {
        return below(1);
    }

    public BlockPos below(int distance) {
        return new BlockPos(getX(), getY() - distance, getZ());
    }

    public BlockPos relative(Direction direction) {
        return switch (direction) {
            case DOWN -> below();
            case UP -> above();
            case NORTH -> new BlockPos(getX(), getY(), getZ() - 1);
            case SOUTH -> new BlockPos(getX(), getY(), getZ() + 1);
            case WEST -> new BlockPos(getX() - 1, getY(), getZ());
            case EAST -> new BlockPos(getX() + 1, getY(), getZ());
        };
    }

    public BlockPos immutable() {
        return this;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos set(int x, int y, int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(getX(), getY(), getZ());
        }
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
