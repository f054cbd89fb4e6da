package com.nortevan.cobblemoncinematics.mixins;

import com.cobblemon.mod.common.client.keybind.keybinds.PartySendBinding;
import com.nortevan.cobblemoncinematics.camera.CameraClientEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PartySendBinding.class, remap = false)
public class PartySendBindingMixin {

    /** R leaves or rejoins the battle camera first; outside a battle, leaving the camera is all it does. */
    @Inject(method = "onPress()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void ccc$cameraBeforePartySend(CallbackInfo ci) {
        if (CameraClientEvents.handleCobblemonRKeybind()) {
            ci.cancel();
        }
    }
}
