/*
 * Tells the mod's camera code when a player stops spectating a battle. Once Cobblemon's server
 * handler for the leave request has finished, the battle id from the packet and the leaving player
 * are passed to BattleSpectatorHooks.
 */
package com.nortevan.cobblemoncinematics.mixins;

import com.cobblemon.mod.common.net.messages.server.battle.RemoveSpectatorPacket;
import com.cobblemon.mod.common.net.serverhandling.battle.RemoveSpectatorHandler;
import com.nortevan.cobblemoncinematics.camera.BattleSpectatorHooks;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RemoveSpectatorHandler.class, remap = false)
public class RemoveSpectatorHandlerMixin {

    /**
     * The hook runs at RETURN, so it fires only after Cobblemon's own removal has completed
     * normally; an exception thrown inside handle skips it. With remap = false, the descriptor is
     * used exactly as written.
     */
    @Inject(method = "handle(Lcom/cobblemon/mod/common/net/messages/server/battle/RemoveSpectatorPacket;Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/server/level/ServerPlayer;)V",
            at = @At("RETURN"), remap = false)
    private void ccc$onSpectatorLeft(RemoveSpectatorPacket packet, MinecraftServer server, ServerPlayer player, CallbackInfo ci) {
        BattleSpectatorHooks.onSpectateStopped(packet.getBattleId(), player);
    }
}
