/* Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.LightTexture (not served here): light packing and the on/off state of the light layer. */
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;

    private boolean lightLayerOn;

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public void turnOnLightLayer() {
        lightLayerOn = true;
    }

    public void turnOffLightLayer() {
        lightLayerOn = false;
    }

    public boolean isLightLayerOn() {
        return lightLayerOn;
    }
}
