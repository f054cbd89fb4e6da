/*
 * Cancels class_1144.method_4873 at HEAD whenever FabricWeatherClient.shouldSuppressSnowSound
 * reports that the given class_1113 should be muted. Every other sound passes through to the
 * original method unchanged.
 */
package com.nortevan.cobblemoncinematics.fabric.mixin;

import com.nortevan.cobblemoncinematics.fabric.FabricWeatherClient;

import net.minecraft.class_1113;
import net.minecraft.class_1144;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1144.class)
abstract class SoundManagerMixin {
    @Inject(method = "method_4873", at = @At("HEAD"), cancellable = true)
    private void cobblemoncinematics$suppressSnowPlaceSound(class_1113 sound, CallbackInfo ci) {
        if (FabricWeatherClient.shouldSuppressSnowSound(sound)) {
            ci.cancel();
        }
    }
}
