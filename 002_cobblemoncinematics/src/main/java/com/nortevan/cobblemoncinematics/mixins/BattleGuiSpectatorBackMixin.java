/*
 * Hooks the battle GUI's mouse handling right where it sends the remove-spectator packet, so that
 * leaving spectating through that click also ejects the client from the cinematic camera and
 * remembers the battle before the packet goes out.
 */
package com.nortevan.cobblemoncinematics.mixins;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BattleGUI.class, remap = false)
public class BattleGuiSpectatorBackMixin {

    @Inject(method = "mouseClicked(DDI)Z",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/net/messages/server/battle/RemoveSpectatorPacket;sendToServer()V"),
            remap = false)
    private void ccc$ejectCameraOnSpectatorBackClick(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        com.nortevan.cobblemoncinematics.camera.CameraClientEvents.ejectFromCameraAndRememberBattle();
    }
}
