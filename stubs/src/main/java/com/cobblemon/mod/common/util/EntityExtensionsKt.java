/* Stand-in for Cobblemon's com.cobblemon.mod.common.util.EntityExtensionsKt (not served here): Kotlin entity extension functions as Java sees them. */
package com.cobblemon.mod.common.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class EntityExtensionsKt {
    private EntityExtensionsKt() {
    }

    /** Moves the entity to {@code pos} (the stand-in has no collisions to dodge). */
    public static boolean setPositionSafely(Entity entity, Vec3 pos) {
        entity.setPos(pos);
        return true;
    }
}
