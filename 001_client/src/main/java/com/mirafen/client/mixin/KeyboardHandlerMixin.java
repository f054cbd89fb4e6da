/*
 * Fabric's screen events have no typed-character hook, so typed characters reach the PC overlay
 * here, before the PC screen sees them; a character the overlay uses (range typing) stops there.
 * A digit typed into the range was already taken from its key press, so its character is only
 * kept from the screen.
 */
package com.mirafen.client.mixin;

import com.mirafen.client.pcmenu.PcManagerOverlay;
import com.mirafen.client.pcmenu.PcManagerState;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;

import net.minecraft.class_309;
import net.minecraft.class_310;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public abstract class KeyboardHandlerMixin {

    @Inject(method = "method_1457", at = @At("HEAD"), cancellable = true)
    private void mirafen$charTyped(long window, int codePoint, int modifiers, CallbackInfo ci) {
        if (!(class_310.method_1551().field_1755 instanceof PCGUI) || Character.charCount(codePoint) != 1) {
            return;
        }

        char character = (char) codePoint;
        if ((PcManagerState.isEditingRange() && Character.isDigit(character))
                || PcManagerOverlay.handleCharTyped(character, modifiers)) {
            ci.cancel();
        }
    }
}
