/* Stand-in for Minecraft 1.21.1's net.minecraft.core.registries.BuiltInRegistries (not served here): the registries the mods read and fill. */
package net.minecraft.core.registries;

import java.lang.reflect.Field;
import java.util.Locale;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final MappedRegistry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));
    public static final MappedRegistry<Block> BLOCK = add(Registries.BLOCK);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT);
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE);

    static {
        // Blocks are named after their constants in Blocks, as in the game (Blocks.AIR is minecraft:air).
        for (Field field : Blocks.class.getFields()) {
            // Registers only fields whose declared type is exactly Block, so a field typed as a
            // Block subclass is skipped here. Minecraft registers every block in Blocks.
            if (field.getType() == Block.class) {
                try {
                    BLOCK.register(ResourceLocation.withDefaultNamespace(field.getName().toLowerCase(Locale.ROOT)), (Block) field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private BuiltInRegistries() {
    }

    private static <T> MappedRegistry<T> add(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        REGISTRY.register(key.location(), registry);
        return registry;
    }
}
