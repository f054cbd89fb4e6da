/* Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity (not served here): body and head rotation, health. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;

public abstract class LivingEntity extends Entity {
    private float yBodyRot;
    private float yHeadRot;
    private float health = 20.0F;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getYBodyRot() {
        return yBodyRot;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        // Only floored at 0 here, whereas Minecraft also caps health at the entity's maximum.
        this.health = Math.max(0.0F, health);
    }

    private BlockPos sleepingPos;

    public void startSleeping(BlockPos pos) {
        sleepingPos = pos;
    }

    public void stopSleeping() {
        sleepingPos = null;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }
}
