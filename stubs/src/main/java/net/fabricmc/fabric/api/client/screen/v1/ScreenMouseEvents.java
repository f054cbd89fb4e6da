/* Stand-in for Fabric API's net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents (not served here): a screen's mouse events. */
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.client.screen.ScreenExtensions;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {
    }

    /** Every callback must allow the click; one refusal cancels it. */
    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return ScreenExtensions.event(screen, AllowMouseClick.class, callbacks -> (s, mouseX, mouseY, button) -> {
            for (AllowMouseClick callback : callbacks) {
                if (!callback.allowMouseClick(s, mouseX, mouseY, button)) {
                    return false;
                }
            }
            return true;
        });
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, double mouseX, double mouseY, int button);
    }
}
