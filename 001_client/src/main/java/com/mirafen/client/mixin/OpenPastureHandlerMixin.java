/*
 * Cobblemon opens a pasture screen when the server says a pasture was opened. A pasture opened for
 * a quick send is used for the send and its screen skipped; any other opening is a manual one and
 * updates the needs-help highlight from the packet's tethered Pokémon.
 */
package com.mirafen.client.mixin;

import com.mirafen.client.pasture.PastureHighlightState;
import com.mirafen.client.pasture.PastureQuickSendController;
import com.cobblemon.mod.common.client.net.pasture.OpenPastureHandler;
import com.cobblemon.mod.common.net.messages.client.pasture.OpenPasturePacket;

import net.minecraft.class_310;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = OpenPastureHandler.class, remap = false)
public abstract class OpenPastureHandlerMixin {

    @Inject(
            method = "handle(Lcom/cobblemon/mod/common/net/messages/client/pasture/OpenPasturePacket;Lnet/minecraft/class_310;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void mirafen$onOpen(OpenPasturePacket packet, class_310 client, CallbackInfo ci) {
        if (PastureQuickSendController.onPastureOpened(packet)) {
            ci.cancel();
            return;
        }
        PastureHighlightState.observeManualOpen(client, packet);
    }
}
