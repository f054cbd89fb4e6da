/* Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource (not served here): where world rendering gets its vertex buffers (drawing is not rebuilt). */
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
