/* Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.ShaderInstance (not served here): a shader known by name. */
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
