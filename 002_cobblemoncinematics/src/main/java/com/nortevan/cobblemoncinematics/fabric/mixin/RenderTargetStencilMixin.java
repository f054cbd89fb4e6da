/*
 * Adds a switchable stencil attachment to class_276. setStencilEnabled stores the flag and, if the
 * size fields are positive, rebuilds the target by calling method_1238 and then method_1231. This
 * happens on the render thread, or is queued there otherwise. The TAIL hook on method_1231 then
 * reallocates the field_1474 texture and attaches it to the field_1476 framebuffer.
 */
package com.nortevan.cobblemoncinematics.fabric.mixin;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_276;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_276.class)
abstract class RenderTargetStencilMixin {
    @Shadow public int field_1482;
    @Shadow public int field_1481;
    @Shadow public int field_1480;
    @Shadow public int field_1477;
    @Shadow public int field_1476;
    @Shadow protected int field_1474;
    @Shadow @Final public boolean field_1478;

    @Shadow public abstract void method_1238();
    @Shadow public abstract void method_1231(int width, int height, boolean clearError);
    @Shadow public abstract void method_1239();
    @Shadow public abstract void method_1230(boolean clearError);
    @Shadow public abstract void method_1242();

    /**
     * Starts false, so a target gets no stencil attachment until setStencilEnabled(true) is
     * called.
     */
    @Unique
    private boolean cobblemoncinematics$stencilEnabled;

    public void enableStencil() {
        setStencilEnabled(true);
    }

    public void setStencilEnabled(boolean enabled) {
        // A repeated value is ignored. When field_1478 is false, the flag is never stored at all.
        if (cobblemoncinematics$stencilEnabled == enabled || !field_1478) {
            return;
        }

        cobblemoncinematics$stencilEnabled = enabled;
        // With a width or height of zero or less, the flag is still kept and takes effect on the
        // next method_1231 call.
        if (field_1482 <= 0 || field_1481 <= 0) {
            return;
        }

        // The GL work must happen on the render thread, so calls from other threads defer the
        // rebuild through RenderSystem.recordRenderCall.
        if (!RenderSystem.isOnRenderThreadOrInit()) {
            RenderSystem.recordRenderCall(this::cobblemoncinematics$rebuildBuffers);
        } else {
            cobblemoncinematics$rebuildBuffers();
        }
    }

    @Inject(method = "method_1231", at = @At("TAIL"))
    private void cobblemoncinematics$attachStencilBuffer(int width, int height, boolean clearError, CallbackInfo ci) {
        // When the flag is off, this returns early, so a rebuild after setStencilEnabled(false)
        // leaves the buffers exactly as method_1231 created them.
        if (!cobblemoncinematics$stencilEnabled || !field_1478 || field_1474 < 0 || field_1476 < 0) {
            return;
        }

        // Re-allocate the depth texture as a combined depth/stencil texture and attach it to the framebuffer
        GlStateManager._bindTexture(field_1474);
        GlStateManager._texImage2D(
                3553,
                0,
                35056,
                field_1482,
                field_1481,
                0,
                34041,
                34042,
                null
        );
        GlStateManager._glBindFramebuffer(36160, field_1476);
        GlStateManager._glFramebufferTexture2D(36160, 36096, 3553, 0, 0);
        GlStateManager._glFramebufferTexture2D(36160, 33306, 3553, field_1474, 0);
        method_1239();
        method_1230(clearError);
        method_1242();
    }

    @Unique
    private void cobblemoncinematics$rebuildBuffers() {
        method_1238();
        method_1231(field_1480, field_1477, false);
    }
}
