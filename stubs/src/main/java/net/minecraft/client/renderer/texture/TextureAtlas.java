/* Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.TextureAtlas (not served here): hands each named sprite its own cell of a 64 x 64 grid. */
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = InventoryMenu.BLOCK_ATLAS;
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private static final int GRID = 64;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    /**
     * Each name not yet asked for is given the next free cell; for example, cell 65 gets u0 = 1/64
     * and v0 = 1/64. Minecraft instead returns its missing-texture sprite for names that were not
     * stitched.
     */
    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int cell = sprites.size();
            float u0 = (cell % GRID) / (float) GRID;
            float v0 = (cell / GRID % GRID) / (float) GRID;
            return new TextureAtlasSprite(location, n, u0, u0 + 1.0F / GRID, v0, v0 + 1.0F / GRID);
        });
    }
}
