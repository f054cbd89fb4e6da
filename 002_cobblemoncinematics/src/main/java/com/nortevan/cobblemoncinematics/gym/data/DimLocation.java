/*
 * Records a player's dimension, position, facing and save time, and converts that to and from an
 * NBT compound for storage. fromTag reads exactly the keys toTag writes, so the two must change
 * together.
 */
package com.nortevan.cobblemoncinematics.gym.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** A player's position in one dimension, with the time it was recorded. */
public record DimLocation(ResourceKey<Level> dimension, double x, double y, double z, float yaw, float pitch, long savedAtMs) {

    public static DimLocation from(ServerPlayer player) {
        // savedAtMs is wall-clock time; GymTeleport compares it to find the newest location.
        return new DimLocation(player.level().dimension(), player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot(), System.currentTimeMillis());
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        // The dimension is stored as its resource location string, since the key itself cannot go
        // into NBT.
        tag.putString("dim", dimension.location().toString());
        tag.putDouble("x", x);
        tag.putDouble("y", y);
        tag.putDouble("z", z);
        tag.putFloat("yaw", yaw);
        tag.putFloat("pitch", pitch);
        tag.putLong("savedAt", savedAtMs);
        return tag;
    }

    public static DimLocation fromTag(CompoundTag tag) {
        // Rebuilds the key in the dimension registry from the stored string. Numeric keys missing
        // from the tag read back as 0.
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("dim")));
        return new DimLocation(dimension, tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"),
                tag.getFloat("yaw"), tag.getFloat("pitch"), tag.getLong("savedAt"));
    }
}
