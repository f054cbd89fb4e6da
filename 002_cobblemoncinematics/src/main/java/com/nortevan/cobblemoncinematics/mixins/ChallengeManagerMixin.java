package com.nortevan.cobblemoncinematics.mixins;

import com.cobblemon.mod.common.battles.ChallengeManager;
import com.nortevan.cobblemoncinematics.gym.GymBattleTeleportHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ChallengeManager.class, remap = false)
public class ChallengeManagerMixin {

    /**
     * Intercepts singles challenge acceptance before the battle object is created.
     * If the gym hooks take over the challenge, the default acceptance is cancelled.
     */
    @Inject(method = "onAccept(Lcom/cobblemon/mod/common/battles/ChallengeManager$BattleChallenge;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void ccc$startGymBeforeBattleCreation(ChallengeManager.BattleChallenge request, CallbackInfo ci) {
        if (!((Object) request instanceof ChallengeManager.SinglesBattleChallenge singles)) {
            return;
        }

        if (GymBattleTeleportHooks.tryInterceptPvpChallenge(singles.getReceiver(), singles.getSender(), singles.getBattleFormat())) {
            ci.cancel();
        }
    }
}
