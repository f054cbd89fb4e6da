/* Stand-in for Fabric API's net.fabricmc.fabric.api.client.screen.v1.ScreenEvents (not served here): screen init, render and remove events the mods hook. */
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.impl.client.screen.ScreenExtensions;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * Fabric API's BEFORE_INIT and per-screen beforeRender, beforeTick and afterTick events are absent
 * here.
 */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, callbacks -> (client, screen, width, height) -> {
        for (AfterInit callback : callbacks) {
            callback.afterInit(client, screen, width, height);
        }
    });

    private ScreenEvents() {
    }

    /**
     * Fabric API throws for a null screen here; this stub does no such check.
     */
    public static Event<Remove> remove(Screen screen) {
        return ScreenExtensions.event(screen, Remove.class, callbacks -> s -> {
            for (Remove callback : callbacks) {
                callback.onRemove(s);
            }
        });
    }

    public static Event<AfterRender> afterRender(Screen screen) {
        return ScreenExtensions.event(screen, AfterRender.class, callbacks -> (s, graphics, mouseX, mouseY, tickDelta) -> {
            for (AfterRender callback : callbacks) {
                callback.afterRender(s, graphics, mouseX, mouseY, tickDelta);
            }
        });
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(Screen screen);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(Screen screen, GuiGraphics drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
