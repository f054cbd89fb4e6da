/* Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundEvent (not served here): a sound id with its range. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float range;

    private SoundEvent(ResourceLocation location, float range) {
        this.location = location;
        this.range = range;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, 16.0F);
    }

    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) {
        return new SoundEvent(location, range);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    /**
     * Ignores volume here, whereas Minecraft gives variable-range events 16 times any volume above
     * 1.
     */
    public float getRange(float volume) {
        return range;
    }
}
