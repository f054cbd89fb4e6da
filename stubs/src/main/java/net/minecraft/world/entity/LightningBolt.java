/* Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LightningBolt (not served here): a bolt, possibly only a visual. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }
}
