/*
 * Runs on each client tick while a player exists and ClientEditorState reports the editor as
 * active. Each queued key press is turned into an action. Mode swap is sent straight to the
 * server. The entity toggle changes local state first and then informs the server. Focus cycling
 * stays on the client only. Corner and point placement use the ground position beneath the player.
 * MARK_POINT places whatever is focused. A point is sent only if it falls inside the bounds, is
 * the next unset point, and is allowed when the selection is already complete.
 */
package com.nortevan.cobblemoncinematics.client;

import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.editor.C2SSetCornerPayload;
import com.nortevan.cobblemoncinematics.network.payload.editor.C2SSetIncludeEntitiesPayload;
import com.nortevan.cobblemoncinematics.network.payload.editor.C2SSetPointPayload;
import com.nortevan.cobblemoncinematics.network.payload.editor.C2SToggleModePayload;
import com.nortevan.cobblemoncinematics.structureedit.EditorPoint;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side hotkey handler used inside the editor. Translates key clicks into the appropriate
 * network messages: corner placement, mode swap, focus cycle, point marking, entity toggle.
 */
@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT)
public final class EditorHotkeys {

    private EditorHotkeys() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (!ClientEditorState.isActive()) return;

        while (EditorKeybinds.SWAP_MODE.consumeClick()) {
            ModNetworking.sendToServer(new C2SToggleModePayload());
        }
        while (EditorKeybinds.TOGGLE_ENTITIES.consumeClick()) {
            // Update the local state right away, then tell the server.
            boolean next = !ClientEditorState.includeEntities();
            ClientEditorState.setIncludeEntitiesClient(next);
            ModNetworking.sendToServer(new C2SSetIncludeEntitiesPayload(next));
        }
        while (EditorKeybinds.CYCLE_POINT.consumeClick()) {
            ClientEditorState.cycleFocus();
        }

        // Computed once, before the corner and mark loops, so every placement made in this tick
        // uses the same position.
        BlockPos placePos = surfaceUnderFeet(mc.player);
        while (EditorKeybinds.SET_CORNER_1.consumeClick()) {
            ModNetworking.sendToServer(new C2SSetCornerPayload(1, placePos));
        }
        while (EditorKeybinds.SET_CORNER_2.consumeClick()) {
            ModNetworking.sendToServer(new C2SSetCornerPayload(2, placePos));
        }
        while (EditorKeybinds.MARK_POINT.consumeClick()) {
            ClientEditorState.Target t = ClientEditorState.focusedTarget();
            // The focused target decides which payload is sent. Corners bypass all the point
            // checks below.
            switch (t.kind) {
                case CORNER1 -> ModNetworking.sendToServer(new C2SSetCornerPayload(1, placePos));
                case CORNER2 -> ModNetworking.sendToServer(new C2SSetCornerPayload(2, placePos));
                case POINT -> {
                    // The bounds check only applies once both corners exist. With no bounds yet, a
                    // point can be placed anywhere.
                    if (ClientEditorState.hasBounds() && !ClientEditorState.insideBounds(placePos)) {
                        mc.player.displayClientMessage(Component.literal("Point must be inside the selection bounds."), true);
                        // Continue skips only this press. Any remaining queued presses are still
                        // handled.
                        continue;
                    }
                    EditorPoint expected = ClientEditorState.nextUnsetPoint();
                    if (expected != null && t.point != expected) {
                        // Only the next unset point may be marked.
                        mc.player.displayClientMessage(Component.literal("Lost all points. Cycle back to continue."), true);
                        continue;
                    }
                    // If expected is null, every point is already set. A re-mark then goes through
                    // only when canEditWhenComplete allows it.
                    if (expected == null && !ClientEditorState.canEditWhenComplete()) {
                        // All points are set and editing a complete selection is not allowed.
                        continue;
                    }
                    ModNetworking.sendToServer(new C2SSetPointPayload(t.point, placePos));
                }
            }
        }
    }

    /** Walks down from the block below the player's feet to the first non-air block and returns the position above it. */
    private static BlockPos surfaceUnderFeet(LocalPlayer player) {
        // Starts one block below the feet. For a player standing at y 64 on solid ground, the
        // block at 63 is not air, so 64 is returned.
        BlockPos pos = player.blockPosition().below();
        // Stops at the world's minimum build height even if everything below is air. Over a void,
        // the result is one block above that height.
        while (pos.getY() > player.level().getMinBuildHeight()
                && player.level().getBlockState(pos).isAir()) {
            pos = pos.below();
        }
        return pos.above();
    }
}
