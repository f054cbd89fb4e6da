/*
 * Replaces the double returned by class_757.method_3196 with CameraClientEvents.forcedFov()
 * whenever that value is non-null.
 */
package com.nortevan.cobblemoncinematics.fabric.mixin;

import com.nortevan.cobblemoncinematics.camera.CameraClientEvents;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
abstract class GameRendererMixin {
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void cobblemoncinematics$applyForcedFov(class_4184 camera, float partialTick, boolean useConfiguredFov, CallbackInfoReturnable<Double> cir) {
        Double forcedFov = CameraClientEvents.forcedFov();
        // Because the hook runs at RETURN, the original computation always runs and only its
        // result is swapped. A null keeps the computed value.
        if (forcedFov != null) {
            cir.setReturnValue(forcedFov);
        }
    }
}
