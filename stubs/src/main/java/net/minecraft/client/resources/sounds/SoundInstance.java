/* Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.SoundInstance (not served here): a sound to play, where and how loud. */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();
}
