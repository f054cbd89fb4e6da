package com.nortevan.cobblemoncinematics.client.screen.util;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

import org.lwjgl.opengl.GL11;

/** Puts the render state into a known shape around custom screen drawing. */
public final class ScreenUiState {
    private ScreenUiState() {}

    /** Draws what is pending and clears state that earlier rendering may have left behind. */
    public static void resetUiState(GuiGraphics gg) {
        gg.flush();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
    }

    /** Draws what the screen queued and hands the usual GUI state back to the game. */
    public static void restoreAfterRender(GuiGraphics gg) {
        gg.flush();
        GL11.glDisable(GL11.GL_STENCIL_TEST);
        gg.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
    }
}
