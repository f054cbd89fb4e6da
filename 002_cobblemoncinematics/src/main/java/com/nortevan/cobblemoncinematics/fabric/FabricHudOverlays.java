package com.nortevan.cobblemoncinematics.fabric;

import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Central HUD facade for optional CC screen overlays.
 */
final class FabricHudOverlays {
    private FabricHudOverlays() {
    }

    static void render(final class_332 guiGraphics, final class_9779 tickCounter) {
        FabricEditorHudOverlay.render(guiGraphics);
        FabricGymCloseOverlay.render(guiGraphics);
        // Weather screen effects
        FabricWeatherClient.renderScreenOverlay(guiGraphics);
    }
}
