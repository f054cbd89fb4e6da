/*
 * Each time class_4184.method_19321 finishes, the two current angles are read, passed through
 * FabricWeatherClient.applyCameraEffects, and the returned yaw and pitch are written back. Hooking
 * at TAIL means these adjusted angles replace whatever the target method just set.
 */
package com.nortevan.cobblemoncinematics.fabric.mixin;

import com.nortevan.cobblemoncinematics.camera.CameraClientEvents;
import com.nortevan.cobblemoncinematics.fabric.FabricWeatherClient;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
abstract class CameraMixin {
    @Shadow protected abstract void method_19325(float yaw, float pitch);
    @Shadow public abstract float method_19330();
    @Shadow public abstract float method_19329();

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void cobblemoncinematics$applyCameraEffects(class_1922 level, class_1297 entity, boolean detached, boolean mirrored, float partialTick, CallbackInfo ci) {
        // method_19330 goes in as the yaw and method_19329 as the pitch, matching the
        // yaw-then-pitch order that method_19325 expects when the result is written back.
        CameraClientEvents.CameraAngles angles = FabricWeatherClient.applyCameraEffects(method_19330(), method_19329());
        method_19325(angles.yaw(), angles.pitch());
    }
}
