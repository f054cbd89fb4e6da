/*
 * Injects at the start of two lambda methods of Cobblemon's battle action-selection screen, each
 * taking the screen and returning kotlin Unit, so that running either one first pulls the client
 * out of the cinematic camera and remembers the battle. Both hooks share one helper, and neither
 * cancels the lambda, so its normal action still follows.
 */
package com.nortevan.cobblemoncinematics.mixins;

import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BattleGeneralActionSelection.class, remap = false)
public class BattleGeneralActionSelectionMixin {

    @Inject(method = "lambda$2$0(Lcom/cobblemon/mod/common/client/gui/battle/subscreen/BattleGeneralActionSelection;)Lkotlin/Unit;",
            at = @At("HEAD"), remap = false)
    private static void ccc$ejectCameraOnCatchButton(BattleGeneralActionSelection self, CallbackInfoReturnable<kotlin.Unit> cir) {
        ejectCameraIfActive();
    }

    @Inject(method = "lambda$2$1(Lcom/cobblemon/mod/common/client/gui/battle/subscreen/BattleGeneralActionSelection;)Lkotlin/Unit;",
            at = @At("HEAD"), remap = false)
    private static void ccc$ejectCameraOnRunButton(BattleGeneralActionSelection self, CallbackInfoReturnable<kotlin.Unit> cir) {
        ejectCameraIfActive();
    }

    /**
     * Single place both injections call, so the eject behaviour stays the same for both lambdas.
     */
    private static void ejectCameraIfActive() {
        com.nortevan.cobblemoncinematics.camera.CameraClientEvents.ejectFromCameraAndRememberBattle();
    }
}
