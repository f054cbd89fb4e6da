/*
 * Draws the world twice per frame, side by side, when split screen is on, each half seen from its
 * own camera entity. The render redirect splits the window into two rectangles and runs one pass
 * for each; during a pass, SplitScreenState holds that pass's rectangle, and the other redirects
 * read it so renderLevel's viewport calls and the projection's aspect use the half rather than the
 * full window. After both passes, the pass state, camera entity and full viewport are restored.
 */
package com.nortevan.cobblemoncinematics.mixins;

import com.nortevan.cobblemoncinematics.client.SplitScreenState;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(GameRenderer.class)
public abstract class GameRendererSplitScreenMixin {

    @Shadow
    @Final
    private Minecraft minecraft;

    @Redirect(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/GameRenderer;renderLevel(Lnet/minecraft/client/DeltaTracker;)V"))
    private void cobblemoncinematiccombat$renderSplitScreen(GameRenderer instance, DeltaTracker delta) {
        // When a pass is already marked active, rendering proceeds normally so that splitting
        // never nests inside itself.
        if (SplitScreenState.isRenderPassActive()) {
            instance.renderLevel(delta);
            return;
        }

        if (!SplitScreenState.isActive() || this.minecraft == null) {
            instance.renderLevel(delta);
            return;
        }
        if (this.minecraft.level == null) {
            instance.renderLevel(delta);
            return;
        }

        int fullWidth = this.minecraft.getWindow().getWidth();
        int fullHeight = this.minecraft.getWindow().getHeight();
        // Odd widths give the extra pixel to the right half; for example a width of 1921 yields a
        // left half of 960 and a right half of 961.
        int leftWidth = fullWidth / 2;
        int rightWidth = fullWidth - leftWidth;

        Entity originalCamera = this.minecraft.getCameraEntity();
        Entity leftCamera = SplitScreenState.resolveLeftEntity(this.minecraft.level);
        Entity rightCamera = SplitScreenState.resolveRightEntity(this.minecraft.level);

        // The finally block ends the pass, restores the player's own camera and resets the
        // viewport to the whole window, even if a pass throws, so the next frame is not left
        // half-sized or on the wrong entity.
        try {
            renderPass(instance, delta, SplitScreenState.Pass.LEFT, 0, 0, leftWidth, fullHeight, leftCamera, originalCamera);
            renderPass(instance, delta, SplitScreenState.Pass.RIGHT, leftWidth, 0, rightWidth, fullHeight, rightCamera, originalCamera);
        } finally {
            SplitScreenState.endPass();
            this.minecraft.setCameraEntity(originalCamera);
            com.mojang.blaze3d.systems.RenderSystem.viewport(0, 0, fullWidth, fullHeight);
        }
    }

    private void renderPass(GameRenderer instance, DeltaTracker delta, SplitScreenState.Pass pass, int x, int y, int width, int height, Entity cameraEntity, Entity fallback) {
        // A zero-size half, such as the left one when the window is one pixel wide, is skipped
        // entirely.
        if (width <= 0 || height <= 0) {
            return;
        }

        // The pass state must be set before renderLevel runs, because the viewport and projection
        // redirects below read it during that call.
        SplitScreenState.beginPass(pass, x, y, width, height);
        com.mojang.blaze3d.systems.RenderSystem.viewport(x, y, width, height);
        // The scissor limits the clear below, and everything drawn in this pass, to this half, so
        // the other half's image is kept.
        com.mojang.blaze3d.systems.RenderSystem.enableScissor(x, y, width, height);
        clearDepthForViewport();

        try {
            // When the side's entity cannot be resolved, the half is drawn from the camera that
            // was active before splitting.
            this.minecraft.setCameraEntity(cameraEntity != null ? cameraEntity : fallback);
            instance.renderLevel(delta);
        } finally {
            com.mojang.blaze3d.systems.RenderSystem.disableScissor();
        }
    }

    private void clearDepthForViewport() {
        // Clears the buffers selected by this mask, bounded by the current scissor to this pass's
        // rectangle, before the level is drawn.
        com.mojang.blaze3d.systems.RenderSystem.clear(256, Minecraft.ON_OSX);
    }

    @Redirect(method = "getProjectionMatrix", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/platform/Window;getWidth()I"))
    private int cobblemoncinematiccombat$splitProjectionWidth(com.mojang.blaze3d.platform.Window window) {
        // Using the pass width and height here makes the projection's aspect match a half-screen,
        // so the world is not stretched horizontally.
        if (SplitScreenState.isRenderPassActive()) {
            return SplitScreenState.getRenderWidth();
        }
        return window.getWidth();
    }

    @Redirect(method = "getProjectionMatrix", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/platform/Window;getHeight()I"))
    private int cobblemoncinematiccombat$splitProjectionHeight(com.mojang.blaze3d.platform.Window window) {
        if (SplitScreenState.isRenderPassActive()) {
            return SplitScreenState.getRenderHeight();
        }
        return window.getHeight();
    }

    @Redirect(method = "renderLevel", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;viewport(IIII)V"))
    private void cobblemoncinematiccombat$splitViewport(int x, int y, int width, int height) {
        // Every viewport set inside renderLevel during a pass is replaced with the pass rectangle,
        // whatever size the caller asked for.
        if (SplitScreenState.isRenderPassActive()) {
            com.mojang.blaze3d.systems.RenderSystem.viewport(
                    SplitScreenState.getRenderX(),
                    SplitScreenState.getRenderY(),
                    SplitScreenState.getRenderWidth(),
                    SplitScreenState.getRenderHeight()
            );
            return;
        }
        com.mojang.blaze3d.systems.RenderSystem.viewport(x, y, width, height);
    }
}
