/* Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.debug.DebugRenderer (not served here): its world-space box and text helpers; drawing is not rebuilt, so they draw nothing. */
package net.minecraft.client.renderer.debug;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;

public class DebugRenderer {
    public static void renderFilledBox(PoseStack poseStack, MultiBufferSource bufferSource, BlockPos pos, float scale, float red, float green, float blue, float alpha) {
    }

    public static void renderFloatingText(PoseStack poseStack, MultiBufferSource bufferSource, String text, double x, double y, double z, int color) {
    }
}
