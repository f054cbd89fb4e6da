/*
 * Keeps the split-screen viewport in force whenever the main render target is bound for writing
 * during a split pass. Binding can set the viewport to the full target size, which would draw the
 * pass over the whole window, so after binding this resets it to the current pass rectangle.
 */
package com.nortevan.cobblemoncinematics.mixins;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.nortevan.cobblemoncinematics.client.SplitScreenState;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RenderTarget.class)
public class RenderTargetSplitScreenMixin {
    @Inject(method = "bindWrite", at = @At("TAIL"))
    private void cobblemoncinematiccombat$splitViewport(boolean setViewport, CallbackInfo ci) {
        if (!SplitScreenState.isRenderPassActive()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return;
        }
        RenderTarget self = (RenderTarget) (Object) this;
        // Only the main target is adjusted; other render targets keep the viewport their binding
        // set.
        if (self != mc.getMainRenderTarget()) {
            return;
        }
        com.mojang.blaze3d.systems.RenderSystem.viewport(
                SplitScreenState.getRenderX(),
                SplitScreenState.getRenderY(),
                SplitScreenState.getRenderWidth(),
                SplitScreenState.getRenderHeight()
        );
    }
}
