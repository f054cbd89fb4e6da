/*
 * Draws the pastures that need help in the world: a translucent box over each marked pasture of
 * the current dimension, with its reason (and pair number) floating above it. A highlight whose
 * block is loaded but no longer a pasture is dropped here.
 */
package com.mirafen.client.pasture;

import java.util.Iterator;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_4597;
import net.minecraft.class_863;

public final class PastureHighlightRenderer {

    private static final int LABEL_COLOR = 0xFFFF5555;

    private PastureHighlightRenderer() {
    }

    public static void render(WorldRenderContext context) {
        class_1937 world = context.world();
        class_4597 consumers = context.consumers();
        if (world == null || consumers == null || PastureHighlightState.isEmpty()) {
            return;
        }

        Iterator<PastureHighlightState.HighlightedPasture> iterator = PastureHighlightState.all().iterator();
        while (iterator.hasNext()) {
            PastureHighlightState.HighlightedPasture highlight = iterator.next();
            if (!highlight.dimension().equals(world.method_27983())) {
                continue;
            }

            class_2338 pos = highlight.pos();
            if (!world.method_8477(pos)) {
                continue;
            }
            if (!world.method_8320(pos).method_26204().getClass().getName().toLowerCase().contains("pasture")) {
                iterator.remove();
                continue;
            }

            class_863.method_23103(context.matrixStack(), consumers, pos, 0.02F, 1.0F, 0.3F, 0.3F, 0.35F);
            String label = highlight.pairNumber() == null ? highlight.reason() : "#" + highlight.pairNumber() + " " + highlight.reason();
            class_863.method_23105(context.matrixStack(), consumers, label,
                    pos.method_10263() + 0.5D, pos.method_10264() + 2.3D, pos.method_10260() + 0.5D, LABEL_COLOR);
        }
    }
}
