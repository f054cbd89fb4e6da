/* Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor (not served here). */
package com.cobblemon.mod.common.api.battles.model.actor;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public interface EntityBackedBattleActor<T extends LivingEntity> {
    T getEntity();

    /** Where the actor stood when the battle began. */
    Vec3 getInitialPos();
}
