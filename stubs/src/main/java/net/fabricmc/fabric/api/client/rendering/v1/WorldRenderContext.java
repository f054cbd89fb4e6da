/* Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext (not served here): what a world-render callback gets. */
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

public interface WorldRenderContext {
    ClientLevel world();

    PoseStack matrixStack();

    MultiBufferSource consumers();

    Camera camera();

    DeltaTracker tickCounter();

    GameRenderer gameRenderer();
}
