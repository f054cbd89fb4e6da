/* Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.decoration.ArmorStand (not served here): arm pose and arms flag. */
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Rotations;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    /**
     * Plain fields, not saved with the entity, whereas Minecraft saves the arm pose and arms flag
     * in its save data.
     */
    private Rotations rightArmPose = new Rotations(-15.0F, 0.0F, 10.0F);
    private boolean showArms;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
    }

    public Rotations getRightArmPose() {
        return rightArmPose;
    }

    public void setRightArmPose(Rotations pose) {
        this.rightArmPose = pose;
    }

    public boolean isShowArms() {
        return showArms;
    }

    public void setShowArms(boolean showArms) {
        this.showArms = showArms;
    }
}
