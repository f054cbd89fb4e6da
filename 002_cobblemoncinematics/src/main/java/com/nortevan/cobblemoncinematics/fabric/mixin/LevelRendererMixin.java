/*
 * Redirects the fourth method_19331 call inside class_761.method_22710, so at that point the local
 * player can be reported instead of the real camera entity. The original entity is passed through
 * unless a cinematic view is detected.
 */
package com.nortevan.cobblemoncinematics.fabric.mixin;

import com.nortevan.cobblemoncinematics.client.ClientCameraState;
import com.nortevan.cobblemoncinematics.client.SplitScreenState;

import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_746;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_761.class)
abstract
class LevelRendererMixin {
    /**
     * Compared against the entity's method_5752 collection, so it must match the tag placed on
     * camera entities elsewhere.
     */
    private static final String CINEMATIC_CAMERA_TAG = "cinematic_camera";

    /**
     * Reports the local player as the camera entity while a cinematic camera
     * (camera watch, split screen, an armor stand or a tagged camera entity) is active,
     * so the local player's own model is still rendered.
     */
    @Redirect(method = "method_22710(Lnet/minecraft/class_9779;ZLnet/minecraft/class_4184;Lnet/minecraft/class_757;Lnet/minecraft/class_765;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19331()Lnet/minecraft/class_1297;", ordinal = 3))
    private class_1297 cobblemoncinematics$allowLocalPlayerRendering(class_4184 camera) {
        class_1297 cameraEntity = camera.method_19331();
        // A null entity is returned unchanged before any player lookup, so the instanceof and tag
        // checks never see null.
        if (cameraEntity == null) {
            return cameraEntity;
        }
        class_310 minecraft = class_310.method_1551();
        class_746 player = minecraft.field_1724;
        // Without a local player there is nothing to substitute. If the player already is the
        // camera entity, swapping would change nothing.
        if (player == null || cameraEntity == player) {
            return cameraEntity;
        }
        boolean cinematicCameraActive = ClientCameraState.isWatchingCamera()
                || SplitScreenState.isActive()
                || cameraEntity instanceof class_1531
                || cameraEntity.method_5752().contains(CINEMATIC_CAMERA_TAG);
        if (!cinematicCameraActive) {
            return cameraEntity;
        }
        return player;
    }
}
