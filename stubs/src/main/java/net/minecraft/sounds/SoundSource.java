/* Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundSource (not served here): sound categories the mods use. */
package net.minecraft.sounds;

public enum SoundSource {
    MASTER("master"),
    MUSIC("music"),
    WEATHER("weather"),
    BLOCKS("blocks");

    private final String name;

    SoundSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
