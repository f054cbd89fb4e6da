/* Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.PostChain (not served here): a loaded post effect, known by its name; processing draws nothing. */
package net.minecraft.client.renderer;

public class PostChain {
    private final String name;

    public PostChain(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void process(float partialTick) {
    }
}
