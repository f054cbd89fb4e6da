/* Stand-in for Minecraft 1.21.1's net.minecraft.client.Options (not served here): the options the mods read. */
package net.minecraft.client;

public class Options {
    /** 0 means "auto", as in Minecraft. */
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    /** The attack key (a mouse button in the game; the stand-in host triggers attacks itself). */
    public final KeyMapping keyAttack = new KeyMapping("key.attack", -1, "key.categories.gameplay");
    /** The mappings the controls screen lists (and options.txt keeps): the game's and those the loaders registered. */
    public KeyMapping[] keyMappings = {keyAttack};
}
