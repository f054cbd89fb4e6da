/*
 * Lets the gym battle hooks override where an active battle Pokémon is sent out, replacing
 * Cobblemon's computed position whenever the hooks supply one.
 */
package com.nortevan.cobblemoncinematics.mixins;

import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.nortevan.cobblemoncinematics.gym.GymBattleTeleportHooks;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ActiveBattlePokemon.class, remap = false)
public class ActiveBattlePokemonSendOutPositionMixin {

    @Inject(method = "getSendOutPosition", at = @At("HEAD"), cancellable = true, remap = false)
    private void ccc$forceArenaSendOutPosition(CallbackInfoReturnable<Vec3> cir) {
        ActiveBattlePokemon self = (ActiveBattlePokemon) (Object) this;
        Vec3 forced = GymBattleTeleportHooks.resolveForcedArenaSendOutPosition(self.getBattle(), self);
        // A null result leaves the original method to run and compute its usual position; any
        // non-null vector cancels it and is returned instead.
        if (forced != null) {
            cir.setReturnValue(forced);
        }
    }
}
