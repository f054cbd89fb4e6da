/* Stand-in for Minecraft 1.21.1's net.minecraft.world.level.entity.EntityTypeTest (not served here): a class filter for entity queries. */
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> clazz) {
        return entity -> clazz.isInstance(entity) ? clazz.cast(entity) : null;
    }

    T tryCast(B entity);
}
