/*
 * Hides parts of the HUD while the client watches through a detached cinematic camera or while
 * split screen is on. Each hook works out the same hide condition: watching a camera while the
 * camera entity is not the player, or split screen active. When it holds, the hotbar, crosshair
 * and experience bar are cancelled.
 */
package com.nortevan.cobblemoncinematics.mixins;

import com.nortevan.cobblemoncinematics.client.ClientCameraState;
import com.nortevan.cobblemoncinematics.client.SplitScreenState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public class HideHUDMixin {

    @Inject(method = "renderItemHotbar", at = @At("HEAD"), cancellable = true)
    private void onRenderHotbar(CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        boolean isWatching = ClientCameraState.isWatchingCamera();
        // A detached camera is any camera entity other than the local player, including the case
        // where the player is null.
        boolean isCameraDetached = mc.getCameraEntity() != mc.player;
        boolean splitScreenActive = SplitScreenState.isActive();

        if ((isWatching && isCameraDetached) || splitScreenActive) {
            ci.cancel();
        }
    }

    @Inject(method = "renderCrosshair", at = @At("HEAD"), cancellable = true)
    private void onRenderCrosshair(CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        boolean isWatching = ClientCameraState.isWatchingCamera();
        boolean isCameraDetached = mc.getCameraEntity() != mc.player;
        boolean splitScreenActive = SplitScreenState.isActive();
        
        boolean shouldHide = (isWatching && isCameraDetached) || splitScreenActive;
        
        // Along with cancelling the crosshair, hand rendering is switched off here, so the
        // first-person hand does not appear over the cinematic view.
        if (shouldHide) {
            ci.cancel();
            Minecraft.getInstance().gameRenderer.setRenderHand(false);
        } else {
            // Show the hand again whenever the HUD is not hidden
            Minecraft.getInstance().gameRenderer.setRenderHand(true);
        }
    }

    @Inject(method = "renderExperienceBar", at = @At("HEAD"), cancellable = true)
    private void onRenderExperience(GuiGraphics guiGraphics, int x, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        boolean isWatching = ClientCameraState.isWatchingCamera();
        boolean isCameraDetached = mc.getCameraEntity() != mc.player;
        boolean splitScreenActive = SplitScreenState.isActive();

        if ((isWatching && isCameraDetached) || splitScreenActive) {
            ci.cancel();
        }
    }
}
