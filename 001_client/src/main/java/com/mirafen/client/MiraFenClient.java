/*
 * Runs once when the client starts and wires the mod's client-side features together. It registers
 * the PC screen hooks, loads the stored pasture pairs and adds the highlight renderer to the last
 * world-render stage. It then registers a settings key and a handler that runs at the end of every
 * client tick. Because loading happens before that handler is registered, the tick controllers
 * only run after PasturePairStorage.load() has been called.
 */
package com.mirafen.client;

import com.mirafen.client.pasture.PastureAutoPlaceController;
import com.mirafen.client.pasture.PastureHighlightRenderer;
import com.mirafen.client.pasture.PasturePairStorage;
import com.mirafen.client.pasture.PastureQuickSendController;
import com.mirafen.client.pcmenu.PcManagerScreenEvents;
import com.mirafen.client.pcmenu.PcReleaseExecutor;
import com.mirafen.client.pcsort.PcSortExecutor;
import com.mirafen.client.screen.MiraFenSettingsScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;

public class MiraFenClient implements ClientModInitializer {
    /**
     * Set once in onInitializeClient and read on every tick by the handler below, so it must be
     * assigned before that handler is registered.
     */
    private static class_304 openSettingsKey;

    @Override
    public void onInitializeClient() {

        PcManagerScreenEvents.register();
        PasturePairStorage.load();

        WorldRenderEvents.LAST.register(PastureHighlightRenderer::render);

        // -1 leaves the key unbound by default
        openSettingsKey = KeyBindingHelper.registerKeyBinding(
                new class_304(
                        "key.mirafen.open_settings",
                        -1,
                        "category.mirafen"
                )
        );

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops while method_1436 returns true and opens a new MiraFenSettingsScreen each
            // time, passing the current field_1755 screen as its parent.
            while (openSettingsKey.method_1436()) {
                class_310.method_1551().method_1507(
                        new MiraFenSettingsScreen(class_310.method_1551().field_1755)
                );
            }

            // This order is fixed on every tick: the two pasture controllers run first, then the
            // PC sort and release executors.
            PastureAutoPlaceController.tick(client);
            PastureQuickSendController.tick(client);
            PcSortExecutor.tick(client);
            PcReleaseExecutor.tick(client);
        });
    }
}
