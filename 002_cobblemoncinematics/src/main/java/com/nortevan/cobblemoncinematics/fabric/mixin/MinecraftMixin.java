/*
 * Lets CameraClientEvents block both attack paths of class_310. method_1536 is stopped at HEAD and
 * reports false, and method_1590 is cancelled outright, so neither method body runs while the
 * check is true.
 */
package com.nortevan.cobblemoncinematics.fabric.mixin;

import com.nortevan.cobblemoncinematics.camera.CameraClientEvents;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
abstract
class MinecraftMixin {
    @Inject(method = "method_1536", at = @At("HEAD"), cancellable = true)
    private void cobblemoncinematics$cancelStartAttack(CallbackInfoReturnable<Boolean> cir) {
        if (CameraClientEvents.shouldCancelAttackInteraction()) {
            // Setting a return value at HEAD skips the method body, so no attack starts and
            // callers receive false.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_1590", at = @At("HEAD"), cancellable = true)
    private void cobblemoncinematics$cancelContinueAttack(boolean holding, CallbackInfo ci) {
        if (CameraClientEvents.shouldCancelAttackInteraction()) {
            ci.cancel();
        }
    }
}
