package com.nortevan.cobblemoncinematics.fabric.mixin;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.gym.C2SRunFromArenaBattlePayload;

import kotlin.Unit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When the Run button is pressed in a wild (PvW) battle, asks the server to run
 * from the arena battle. The button's own behaviour still proceeds afterwards.
 */
@Mixin(value = BattleGeneralActionSelection.class, remap = false)
public class BattleGeneralActionSelectionFabricMixin {

    @Inject(method = "lambda$2$1(Lcom/cobblemon/mod/common/client/gui/battle/subscreen/BattleGeneralActionSelection;)Lkotlin/Unit;", at = @At("HEAD"), remap = false)
    private static void ccc$requestArenaRunOnRunButton(BattleGeneralActionSelection self, CallbackInfoReturnable<Unit> cir) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null || !battle.isPvW() || battle.getBattleId() == null) return;
        ModNetworking.sendToServer(new C2SRunFromArenaBattlePayload(battle.getBattleId()));
    }
}
