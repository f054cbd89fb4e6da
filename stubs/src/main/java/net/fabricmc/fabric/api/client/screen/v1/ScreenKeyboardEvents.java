/* Stand-in for Fabric API's net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents (not served here): a screen's key events. */
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.client.screen.ScreenExtensions;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {
    }

    /** Every callback must allow the key press; one refusal cancels it. */
    public static Event<AllowKeyPress> allowKeyPress(Screen screen) {
        return ScreenExtensions.event(screen, AllowKeyPress.class, callbacks -> (s, key, scancode, modifiers) -> {
            for (AllowKeyPress callback : callbacks) {
                if (!callback.allowKeyPress(s, key, scancode, modifiers)) {
                    return false;
                }
            }
            return true;
        });
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(Screen screen, int key, int scancode, int modifiers);
    }
}
