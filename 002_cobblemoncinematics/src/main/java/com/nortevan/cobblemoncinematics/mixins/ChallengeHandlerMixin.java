/*
 * Hooks the start of Cobblemon's battle challenge handler so that a challenge against a wild
 * Pokémon can be taken over by the gym hooks. When the hooks accept it, the original handler is
 * cancelled and never runs. Otherwise it continues unchanged.
 */
package com.nortevan.cobblemoncinematics.mixins;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.server.BattleChallengePacket;
import com.cobblemon.mod.common.net.serverhandling.ChallengeHandler;
import com.nortevan.cobblemoncinematics.gym.GymBattleTeleportHooks;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ChallengeHandler.class, remap = false)
public class ChallengeHandlerMixin {

    /** A wild battle challenge from the overworld is staged in an arena instead (GymEngine then starts the battle itself). */
    @Inject(method = "handle(Lcom/cobblemon/mod/common/net/messages/server/BattleChallengePacket;Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/server/level/ServerPlayer;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void ccc$startGymBeforeWildBattle(BattleChallengePacket packet, MinecraftServer server, ServerPlayer player, CallbackInfo ci) {
        // Only a Pokémon entity with no battle id qualifies, and a missing entity fails the
        // instanceof test. The hook is called last, only for such targets, and receives the
        // player's selected Pokémon id.
        if (player.level().getEntity(packet.getTargetedEntityId()) instanceof PokemonEntity pokemon && pokemon.getBattleId() == null
                && GymBattleTeleportHooks.tryInterceptPveChallenge(player, pokemon, packet.getSelectedPokemonId())) {
            ci.cancel();
        }
    }
}
