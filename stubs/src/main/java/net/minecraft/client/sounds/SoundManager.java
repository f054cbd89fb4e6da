/* Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundManager (not served here): keeps every sound it is asked to play (no audio). */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    /** The sounds played so far, oldest first. */
    public List<SoundInstance> getPlayedSounds() {
        return played;
    }
}
