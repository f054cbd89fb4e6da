/* Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.debug.DebugRenderer (not served here): its world-space box and text helpers; drawing is not rebuilt: the box draws nothing, each floating text is recorded. */
package net.minecraft.client.renderer.debug;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DebugRenderer {
    private static final List<String> floatingTexts = new ArrayList<>();

    public static void renderFilledBox(PoseStack poseStack, MultiBufferSource bufferSource, BlockPos pos, float scale, float red, float green, float blue, float alpha) {
    }

    public static void renderFloatingText(PoseStack poseStack, MultiBufferSource bufferSource, String text, double x, double y, double z, int color) {
        floatingTexts.add(String.format(Locale.ROOT, "\"%s\" %.1f %.1f %.1f", text, x, y, z));
    }

    /** For the stand-in host: the floating texts ("text" x y z) drawn since the last call. */
    public static List<String> takeFloatingTexts() {
        List<String> drawn = List.copyOf(floatingTexts);
        floatingTexts.clear();
        return drawn;
    }
}
