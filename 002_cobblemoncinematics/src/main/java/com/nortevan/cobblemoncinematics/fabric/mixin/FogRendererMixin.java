/*
 * Hooks two static methods of class_758 at their tail. After method_3211, the camera, fog mode,
 * method_19334 result and render distance go to FabricWeatherClient.applyTerrainFog. After
 * method_3210, the three static colour fields are blended toward a colour sampled from
 * FabricWeatherClient. Running at TAIL lets both changes override values the target methods just
 * computed.
 */
package com.nortevan.cobblemoncinematics.fabric.mixin;

import com.nortevan.cobblemoncinematics.fabric.FabricWeatherClient;

import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_758.class)
abstract class FogRendererMixin {
    @Shadow private static float field_4034;
    @Shadow private static float field_4033;
    @Shadow private static float field_4032;

    @Inject(method = "method_3211", at = @At("TAIL"))
    private static void cobblemoncinematics$applyTerrainFog(class_4184 camera, class_758.class_4596 mode, float renderDistance, boolean thickFog, float partialTick, CallbackInfo ci) {
        FabricWeatherClient.applyTerrainFog(camera, mode, camera.method_19334(), renderDistance);
    }

    @Inject(method = "method_3210", at = @At("TAIL"))
    private static void cobblemoncinematics$applyFogColor(class_4184 camera, float partialTick, class_638 level, int renderDistanceChunks, float bossColorModifier, CallbackInfo ci) {
        FabricWeatherClient.FogSample fog = FabricWeatherClient.sampleFog(camera);
        // A strength of 0.001 or less leaves the colour fields as they are, so no blend runs when
        // fog would barely show.
        if (fog.strength() <= 0.001F) {
            return;
        }

        // Every channel is blended with the same strength as the first argument, so the three
        // fields move toward the fog colour together.
        field_4034 = class_3532.method_16439(fog.strength(), field_4034, fog.red());
        field_4033 = class_3532.method_16439(fog.strength(), field_4033, fog.green());
        field_4032 = class_3532.method_16439(fog.strength(), field_4032, fog.blue());
    }
}
