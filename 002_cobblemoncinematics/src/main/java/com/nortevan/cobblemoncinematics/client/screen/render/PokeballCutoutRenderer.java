/*
 * Draws a zoom transition in which a rotating mask texture grows from the screen centre, filling
 * black either outside the mask or inside it. The first pass writes the mask into the stencil
 * buffer with colour writes off. The second pass fills the whole screen through a stencil test
 * chosen by inverse. Scale follows a cubic ease-out of phase progress and rotation grows linearly,
 * both recomputed on every call from phaseTicks.
 */
package com.nortevan.cobblemoncinematics.client.screen.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.nortevan.cobblemoncinematics.client.screen.GymLoadingScreenConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.lwjgl.opengl.GL11;

public final class PokeballCutoutRenderer {

    private PokeballCutoutRenderer() {}

    private static final float START_SCALE_MULT = 0.50f;
    private static final float TARGET_ROT_DEG   = 90.0f;

    public static void render(GuiGraphics gg, int width, int height, float phaseTicks, boolean inverse) {
        // t goes from 0..1 over 3 seconds (60 ticks)
        float t = Mth.clamp(phaseTicks / GymLoadingScreenConfig.POKEBALL_DURATION_TICKS, 0f, 1f);

        // Zoom: full speed -> slow at the very end
        float zoomP = easeOutCubic(t);

        // Rotation: constant speed for the entire 3 seconds, 1530 degrees total.
        float spinP = t;

        // The end scale makes the hole radius reach half the screen diagonal, so the hole covers
        // every corner, and the overshoot factor then enlarges it further.
        float diag = (float) Math.hypot(width, height);
        float requiredEndScale = (diag * 0.5f) / GymLoadingScreenConfig.POKEBALL_HOLE_RADIUS_PX;
        float endScale = requiredEndScale * GymLoadingScreenConfig.POKEBALL_OVERSHOOT;
        float startScale = 0.075f;

        float scale = Mth.lerp(zoomP, startScale, endScale);
        // Rotation is linear in t, so the spin speed stays constant while the zoom slows.
        float rotation = spinP * 1530f;

        float cx = width * 0.5f;
        float cy = height * 0.5f;

        // Setup stencil
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // The stencil is cleared to 0 on every call, so nothing from an earlier frame affects the
        // mask.
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        GL11.glStencilMask(0xFF);
        GL11.glClearStencil(0);
        GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);

        // Every fragment the mask draws writes 1, and with colour writes off only the stencil
        // changes.
        GL11.glStencilFunc(GL11.GL_ALWAYS, 1, 0xFF);
        GL11.glStencilOp(GL11.GL_REPLACE, GL11.GL_REPLACE, GL11.GL_REPLACE);
        RenderSystem.colorMask(false, false, false, false);

        drawPokeballTex(gg, cx, cy, scale, rotation, GymLoadingScreenConfig.POKEBALL_HOLE_MASK);

        // Reveal
        RenderSystem.colorMask(true, true, true, true);

        if (!inverse) {
            // Outer reveal: draw only where stencil is 0 (the area outside the expanding mask)
            GL11.glStencilFunc(GL11.GL_EQUAL, 0, 0xFF);
        } else {
            // Inverse reveal: draw only where the mask was written (stencil == 1)
            GL11.glStencilFunc(GL11.GL_NOTEQUAL, 0, 0xFF);
        }

        // Keeping the stencil values and masking writes means the black fill only reads the mask
        // and never alters it.
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
        GL11.glStencilMask(0x00);

        // Fill black through the stencil.
        gg.fill(0, 0, width, height, 0xFF000000);

        // Stencil testing and colour state are reset so later GUI drawing is not clipped.
        GL11.glDisable(GL11.GL_STENCIL_TEST);
        RenderSystem.colorMask(true, true, true, true);
        gg.setColor(1f, 1f, 1f, 1f);
    }

    private static void drawPokeballTex(GuiGraphics gg, float cx, float cy, float scale, float rotationDeg, ResourceLocation tex) {
        gg.pose().pushPose();
        gg.pose().translate(cx, cy, 0f);
        gg.pose().mulPose(Axis.ZP.rotationDegrees(rotationDeg));
        gg.pose().scale(scale, scale, 1f);
        gg.setColor(1f, 1f, 1f, 1f);
        // The -512 offset puts the rotation and scale pivot 512 texture units in from the top-left
        // corner on each axis.
        gg.blit(tex, -512, -512, 0f, 0f, GymLoadingScreenConfig.POKEBALL_TEX_SIZE, GymLoadingScreenConfig.POKEBALL_TEX_SIZE, GymLoadingScreenConfig.POKEBALL_TEX_SIZE, GymLoadingScreenConfig.POKEBALL_TEX_SIZE);
        gg.pose().popPose();
        gg.setColor(1f, 1f, 1f, 1f);
    }

    private static float easeOutCubic(float x) {
        x = Mth.clamp(x, 0f, 1f);
        float a = 1f - x;
        // For example, x 0.5 gives 1 − 0.125 = 0.875, so most of the zoom happens early.
        return 1f - (a * a * a);
    }
}
