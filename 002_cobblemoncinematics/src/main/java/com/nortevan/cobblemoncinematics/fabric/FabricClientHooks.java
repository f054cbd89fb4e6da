/*
 * Registers the editor's key bindings and Fabric client callbacks, then turns key presses on each
 * client tick into config-screen toggles, local editor-state changes and serverbound editor
 * payloads. register() is synchronized and guarded by a flag, so repeated calls add nothing. Each
 * tick advances camera events first and handles the config key whenever a player exists. The
 * editor keys are handled only while ClientEditorState reports the editor as active. All corner
 * and point placements use one position per tick, the spot resting on the first non-air block
 * below the player.
 */
package com.nortevan.cobblemoncinematics.fabric;

import com.nortevan.cobblemoncinematics.camera.CameraClientEvents;
import com.nortevan.cobblemoncinematics.client.ClientEditorState;
import com.nortevan.cobblemoncinematics.client.ClientPreferences;
import com.nortevan.cobblemoncinematics.client.ClientSessionState;
import com.nortevan.cobblemoncinematics.configui.CinematicCombatConfigScreen;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.editor.C2SSetCornerPayload;
import com.nortevan.cobblemoncinematics.network.payload.editor.C2SSetIncludeEntitiesPayload;
import com.nortevan.cobblemoncinematics.network.payload.editor.C2SSetPointPayload;
import com.nortevan.cobblemoncinematics.network.payload.editor.C2SToggleModePayload;
import com.nortevan.cobblemoncinematics.structureedit.EditorPoint;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_746;
import org.lwjgl.glfw.GLFW;

public final class FabricClientHooks {
    private static final String CATEGORY = "key.categories.cobblemoncinematics";

    /**
     * Bindings are package-visible so FabricEditorHudOverlay can show each one beside its label;
     * all seven share CATEGORY and are registered together in register().
     */
    static final class_304 OPEN_CONFIG_MENU = new class_304(
            "key.cobblemoncinematics.open_config_menu",
            GLFW.GLFW_KEY_O,
            CATEGORY
    );
    static final class_304 TOGGLE_ENTITIES = new class_304(
            "key.cobblemoncinematics.toggle_entities",
            GLFW.GLFW_KEY_F5,
            CATEGORY
    );
    static final class_304 SWAP_MODE = new class_304(
            "key.cobblemoncinematics.swap_mode",
            GLFW.GLFW_KEY_F4,
            CATEGORY
    );
    static final class_304 SET_CORNER_1 = new class_304(
            "key.cobblemoncinematics.set_corner_1",
            GLFW.GLFW_KEY_F7,
            CATEGORY
    );
    static final class_304 SET_CORNER_2 = new class_304(
            "key.cobblemoncinematics.set_corner_2",
            GLFW.GLFW_KEY_F8,
            CATEGORY
    );
    static final class_304 MARK_POINT = new class_304(
            "key.cobblemoncinematics.mark_point",
            GLFW.GLFW_KEY_F9,
            CATEGORY
    );
    static final class_304 CYCLE_POINT = new class_304(
            "key.cobblemoncinematics.cycle_point",
            GLFW.GLFW_KEY_F10,
            CATEGORY
    );

    /**
     * Set on the first register() call and read under the class lock, so later calls return
     * without adding a second set of bindings and listeners.
     */
    private static boolean registered;

    private FabricClientHooks() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;

        KeyBindingHelper.registerKeyBinding(OPEN_CONFIG_MENU);
        KeyBindingHelper.registerKeyBinding(TOGGLE_ENTITIES);
        KeyBindingHelper.registerKeyBinding(SWAP_MODE);
        KeyBindingHelper.registerKeyBinding(SET_CORNER_1);
        KeyBindingHelper.registerKeyBinding(SET_CORNER_2);
        KeyBindingHelper.registerKeyBinding(MARK_POINT);
        KeyBindingHelper.registerKeyBinding(CYCLE_POINT);

        ClientTickEvents.END_CLIENT_TICK.register(FabricClientHooks::onClientTick);
        HudRenderCallback.EVENT.register(FabricHudOverlays::render);
        WorldRenderEvents.LAST.register(FabricBattleWeatherRenderer::render);

        // Both connection callbacks hand their work to client.execute instead of running it inside
        // the callback, so preference sync and session reset run as tasks on the client.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) ->
                client.execute(ClientPreferences::syncToServer));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                client.execute(ClientSessionState::resetAfterDisconnect));
    }

    private static void onClientTick(class_310 client) {
        CameraClientEvents.tick();
        if (client.field_1724 == null) return;

        // Each loop repeats while method_1436 returns true, so every queued press is handled; here
        // each press flips the config screen, closing it if it is showing and otherwise opening a
        // new one given the current screen.
        while (OPEN_CONFIG_MENU.method_1436()) {
            if (client.field_1755 instanceof CinematicCombatConfigScreen) {
                client.method_1507(null);
            } else {
                client.method_1507(new CinematicCombatConfigScreen(client.field_1755));
            }
        }

        // The editor keys are read only while the editor is active; when it is not, their presses
        // are left unread.
        if (!ClientEditorState.isActive()) return;

        while (SWAP_MODE.method_1436()) ModNetworking.sendToServer(new C2SToggleModePayload());
        while (TOGGLE_ENTITIES.method_1436()) {
            // The local flag is flipped before sending so the HUD's Save Entities line changes at
            // once, and the server receives the new value rather than a toggle request.
            boolean next = !ClientEditorState.includeEntities();
            ClientEditorState.setIncludeEntitiesClient(next);
            ModNetworking.sendToServer(new C2SSetIncludeEntitiesPayload(next));
        }
        while (CYCLE_POINT.method_1436()) ClientEditorState.cycleFocus();

        // Computed once per tick and shared by both corner keys and MARK_POINT, so every press in
        // one tick places at the same spot.
        class_2338 placePos = surfaceUnderFeet(client.field_1724);
        while (SET_CORNER_1.method_1436()) ModNetworking.sendToServer(new C2SSetCornerPayload(1, placePos));
        while (SET_CORNER_2.method_1436()) ModNetworking.sendToServer(new C2SSetCornerPayload(2, placePos));
        while (MARK_POINT.method_1436()) {
            ClientEditorState.Target target = ClientEditorState.focusedTarget();
            // MARK_POINT acts on whatever target is focused: corner targets send the same payload
            // as the corner keys, POINT goes through handlePointMark, and any other kind does
            // nothing.
            switch (target.kind) {
                case CORNER1 -> ModNetworking.sendToServer(new C2SSetCornerPayload(1, placePos));
                case CORNER2 -> ModNetworking.sendToServer(new C2SSetCornerPayload(2, placePos));
                case POINT -> handlePointMark(client, placePos, target.point);
                default -> {
                }
            }
        }
    }

    /**
     * Checks run in order and the first failure stops the send: the position must lie inside the
     * bounds when bounds exist, the focused point must equal nextUnsetPoint() while points remain
     * unset, and once none remain a send also needs canEditWhenComplete().
     */
    private static void handlePointMark(class_310 client, class_2338 placePos, EditorPoint point) {
        if (ClientEditorState.hasBounds() && !ClientEditorState.insideBounds(placePos)) {
            client.field_1724.method_7353(class_2561.method_43470("Point must be inside the selection bounds."), true);
            return;
        }
        EditorPoint expected = ClientEditorState.nextUnsetPoint();
        if (expected != null && point != expected) {
            client.field_1724.method_7353(class_2561.method_43470("Lost all points. Cycle back to continue."), true);
            return;
        }
        if (expected == null && !ClientEditorState.canEditWhenComplete()) return;
        ModNetworking.sendToServer(new C2SSetPointPayload(point, placePos));
    }

    // Walks down from below the player's feet to the first non-air block, returning the position on top of it.
    private static class_2338 surfaceUnderFeet(class_746 player) {
        // If every block down to the level's method_31607 height is air, the loop stops at that
        // height and the result is the position one above it.
        class_2338 pos = player.method_24515().method_10074();
        while (pos.method_10264() > player.method_37908().method_31607()
                && player.method_37908().method_8320(pos).method_26215()) {
            pos = pos.method_10074();
        }
        return pos.method_10084();
    }
}
