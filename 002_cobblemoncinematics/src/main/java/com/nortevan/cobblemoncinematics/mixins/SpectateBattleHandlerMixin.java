/*
 * After Cobblemon's handler finishes starting a spectate request, notifies the cinematic camera
 * spectator hooks with the same target and player, in the same order.
 */
package com.nortevan.cobblemoncinematics.mixins;

import com.cobblemon.mod.common.net.serverhandling.battle.SpectateBattleHandler;
import com.nortevan.cobblemoncinematics.camera.BattleSpectatorHooks;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SpectateBattleHandler.class, remap = false)
public class SpectateBattleHandlerMixin {

    /**
     * Injecting at RETURN means the hook runs only once the handler's own body has completed
     * normally, not when it throws.
     */
    @Inject(
            method = "spectateBattle(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/server/level/ServerPlayer;)V",
            at = @At("RETURN"),
            remap = false
    )
    private void ccc$onSpectateBattle(ServerPlayer target, ServerPlayer player, CallbackInfo ci) {
        BattleSpectatorHooks.onSpectateStarted(target, player);
    }
}
