/*
 * Wires up this mod's custom network packets for Fabric: it registers a codec for each payload
 * type in both directions, then attaches a handler for every type that arrives at the server or
 * the client. Server handlers queue their work on the server's executor and pass it to editor,
 * gym, preference, loading-barrier or camera code. Client handlers either call the payload's own
 * handleClient at once or queue it through runOnClientThread. Both registerCommon and
 * registerClient call registerPayloadTypes first, and three static flags let each step run once
 * even when both entry points run in one process.
 */
package com.nortevan.cobblemoncinematics.fabric;

import com.nortevan.cobblemoncinematics.camera.CameraClientEvents;
import com.nortevan.cobblemoncinematics.camera.CameraEngine;
import com.nortevan.cobblemoncinematics.camera.cameraSequence.BattleCameraSequence;
import com.nortevan.cobblemoncinematics.camera.cameraSequence.CameraSequence;
import com.nortevan.cobblemoncinematics.client.ClientCameraState;
import com.nortevan.cobblemoncinematics.client.ClientLoadingScreenHooks;
import com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager;
import com.nortevan.cobblemoncinematics.gym.GymBattleTeleportHooks;
import com.nortevan.cobblemoncinematics.gym.IntroBarrier;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.camera.C2SToggleWatchingPayload;
import com.nortevan.cobblemoncinematics.network.payload.camera.S2CSplitScreenPayload;
import com.nortevan.cobblemoncinematics.network.payload.camera.S2CToggleWatchingPayload;
import com.nortevan.cobblemoncinematics.network.payload.config.C2SRequestServerCameraSettingsPayload;
import com.nortevan.cobblemoncinematics.network.payload.config.C2SUpdatePreferencesPayload;
import com.nortevan.cobblemoncinematics.network.payload.config.C2SUpdateServerCameraSettingsPayload;
import com.nortevan.cobblemoncinematics.network.payload.config.S2COpenConfigScreenPayload;
import com.nortevan.cobblemoncinematics.network.payload.config.S2CServerCameraSettingsPayload;
import com.nortevan.cobblemoncinematics.network.payload.config.S2CServerPreferencesPayload;
import com.nortevan.cobblemoncinematics.network.payload.editor.C2SSetCornerPayload;
import com.nortevan.cobblemoncinematics.network.payload.editor.C2SSetIncludeEntitiesPayload;
import com.nortevan.cobblemoncinematics.network.payload.editor.C2SSetPointPayload;
import com.nortevan.cobblemoncinematics.network.payload.editor.C2SToggleModePayload;
import com.nortevan.cobblemoncinematics.network.payload.editor.S2CEditorStatePayload;
import com.nortevan.cobblemoncinematics.network.payload.editor.S2CSelectionStatsPayload;
import com.nortevan.cobblemoncinematics.network.payload.gym.C2SRequestGymListPayload;
import com.nortevan.cobblemoncinematics.network.payload.gym.C2SRunFromArenaBattlePayload;
import com.nortevan.cobblemoncinematics.network.payload.gym.C2SUpdateServerGymSettingsPayload;
import com.nortevan.cobblemoncinematics.network.payload.gym.S2CGymCloseHudPayload;
import com.nortevan.cobblemoncinematics.network.payload.gym.S2CGymListPayload;
import com.nortevan.cobblemoncinematics.network.payload.loading.C2SFinishedLoading;
import com.nortevan.cobblemoncinematics.network.payload.loading.C2SLoadingScreenPart1FinishedPayload;
import com.nortevan.cobblemoncinematics.network.payload.loading.C2SLoadingScreenPart2ReadyPayload;
import com.nortevan.cobblemoncinematics.network.payload.loading.C2SLoadingScreenPart3FinishedPayload;
import com.nortevan.cobblemoncinematics.network.payload.loading.S2CBeginLoadingScreenPart1Payload;
import com.nortevan.cobblemoncinematics.network.payload.loading.S2CBeginLoadingScreenPart3Payload;
import com.nortevan.cobblemoncinematics.network.payload.loading.S2CLoadSurroundingArea;
import com.nortevan.cobblemoncinematics.network.payload.loading.S2COpenLoadingScreenPart2Payload;
import com.nortevan.cobblemoncinematics.network.payload.weather.S2CWeatherChangePayload;
import com.nortevan.cobblemoncinematics.preferences.ServerPreferenceStore;
import com.nortevan.cobblemoncinematics.structureedit.StructureEditorManager;
import com.nortevan.cobblemoncinematics.weather.BattleWeatherManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2734;
import net.minecraft.class_310;
import net.minecraft.class_3222;

/**
 * Holds only static registration code; the private constructor keeps it from being instantiated.
 */
public final class FabricNetworking {
    /**
     * Set on the first registerCommon call so later calls return without adding the server
     * receivers again.
     */
    private static boolean commonRegistered = false;
    /**
     * Same guard as above, for the client receivers.
     */
    private static boolean clientRegistered = false;
    /**
     * Shared by both entry points, so the codecs are registered once whichever of registerCommon
     * or registerClient runs first.
     */
    private static boolean payloadTypesRegistered = false;

    private FabricNetworking() {}

    /**
     * Synchronized on the class, as is registerClient, so two threads can't both pass the flag
     * check, and the unsynchronized registerPayloadTypes is only reached under that lock.
     */
    public static synchronized void registerCommon() {
        if (commonRegistered) {
            return;
        }
        // The flag is set before any registration, so if a later step throws, a repeat call still
        // returns early and doesn't retry.
        commonRegistered = true;
        // Codecs must be in place before receivers are added, because the registry needs each
        // payload type to be known before a receiver is registered for it.
        registerPayloadTypes();
        // Each receiver below reads its fields inside the lambda and hands the real work to
        // context.server().execute, so editor, gym and preference state is changed by the server's
        // task queue rather than inside the packet callback.
        ServerPlayNetworking.registerGlobalReceiver(C2SSetPointPayload.TYPE, (payload, context) ->
                context.server().execute(() -> StructureEditorManager.handleSetPoint(
                    context.player(),
                    payload.point(),
                    payload.pos()
                ))
        );
        // Passes the corner choice and block position through to the editor with the sending
        // player.
        ServerPlayNetworking.registerGlobalReceiver(C2SSetCornerPayload.TYPE, (payload, context) ->
                context.server().execute(() -> StructureEditorManager.setCorner(
                    context.player(),
                    payload.which(),
                    payload.pos()
                ))
        );
        // Only the boolean flag is forwarded; the editor decides what including entities means for
        // the selection.
        ServerPlayNetworking.registerGlobalReceiver(C2SSetIncludeEntitiesPayload.TYPE, (payload, context) ->
                context.server().execute(() -> StructureEditorManager.setIncludeEntities(
                    context.player(),
                    payload.include()
                ))
        );
        // These payload types carry their own handle method, so the receiver only supplies the
        // sending player.
        ServerPlayNetworking.registerGlobalReceiver(C2SRequestGymListPayload.TYPE, (payload, context) ->
                context.server().execute(() -> payload.handle(context.player()))
        );
        ServerPlayNetworking.registerGlobalReceiver(C2SUpdateServerGymSettingsPayload.TYPE, (payload, context) ->
                context.server().execute(() -> payload.handle(context.player()))
        );
        ServerPlayNetworking.registerGlobalReceiver(C2SRequestServerCameraSettingsPayload.TYPE, (payload, context) ->
                context.server().execute(() -> payload.handle(context.player()))
        );
        // Forwards the battle id from the client; tryRunFromArenaBattle decides whether the
        // request applies to that player.
        ServerPlayNetworking.registerGlobalReceiver(C2SRunFromArenaBattlePayload.TYPE, (payload, context) ->
                context.server().execute(() -> GymBattleTeleportHooks.tryRunFromArenaBattle(
                    context.player(),
                    payload.battleId()
                ))
        );
        // Preferences are stored under the sender's method_5667() value, so each player's latest
        // packet replaces their earlier entry.
        ServerPlayNetworking.registerGlobalReceiver(C2SUpdatePreferencesPayload.TYPE, (payload, context) ->
            context.server().execute(() -> ServerPreferenceStore.update(
                context.player().method_5667(),
                payload.preferences(),
                payload.selectedGym(),
                payload.allowedCameraAngles(),
                payload.cameraZoomDistanceMultiplier()
            ))
        );
        // Like the other self-handling payloads, the checks on whether this sender may change
        // server camera settings live in handle.
        ServerPlayNetworking.registerGlobalReceiver(C2SUpdateServerCameraSettingsPayload.TYPE, (payload, context) ->
                context.server().execute(() -> payload.handle(context.player()))
        );
        // Carries no data; the editor flips the mode for the sending player.
        ServerPlayNetworking.registerGlobalReceiver(C2SToggleModePayload.TYPE, (payload, context) ->
                context.server().execute(() -> StructureEditorManager.toggleMode(context.player()))
        );
        // Uses handleServer, not handle, since this payload type also has a client-side path.
        ServerPlayNetworking.registerGlobalReceiver(C2SFinishedLoading.TYPE, (payload, context) ->
            context.server().execute(() -> payload.handleServer(context.player()))
        );
        // Processed by handleToggleWatching below, which updates camera sequence watchers and
        // replies to the client.
        ServerPlayNetworking.registerGlobalReceiver(C2SToggleWatchingPayload.TYPE, (payload, context) ->
                context.server().execute(() -> handleToggleWatching(context.player(), payload))
        );
        // Registered so the packet is accepted; it needs no server-side handling.
        ServerPlayNetworking.registerGlobalReceiver(C2SLoadingScreenPart1FinishedPayload.TYPE, (payload, context) -> {
        });
        // The session id lets IntroBarrier match this ready signal to the loading session that the
        // server began.
        ServerPlayNetworking.registerGlobalReceiver(C2SLoadingScreenPart2ReadyPayload.TYPE, (payload, context) ->
            context.server().execute(() -> IntroBarrier.onClientPart2Ready(context.player(), payload.sessionId()))
        );
        // Same session matching as above, for the final loading step.
        ServerPlayNetworking.registerGlobalReceiver(C2SLoadingScreenPart3FinishedPayload.TYPE, (payload, context) ->
            context.server().execute(() -> IntroBarrier.onClientPart3Finished(context.player(), payload.sessionId()))
        );
    }

    /**
     * Handlers here either run handleClient directly in the receiver callback or defer it with
     * runOnClientThread; a new handler that touches rendering or world state should follow the
     * deferred pattern used for the loading and camera packets.
     */
    public static synchronized void registerClient() {
        if (clientRegistered) {
            return;
        }
        // Set before any work, as in registerCommon, so a second call is a no-op.
        clientRegistered = true;
        // Needed on the client side too, since a client-only setup may never call registerCommon.
        registerPayloadTypes();
        // Called directly, without runOnClientThread.
        ClientPlayNetworking.registerGlobalReceiver(S2CEditorStatePayload.TYPE, (payload, context) ->
                payload.handleClient()
        );
        ClientPlayNetworking.registerGlobalReceiver(S2CGymCloseHudPayload.TYPE, (payload, context) ->
                payload.handleClient()
        );
        ClientPlayNetworking.registerGlobalReceiver(S2CGymListPayload.TYPE, (payload, context) ->
                payload.handleClient()
        );
        ClientPlayNetworking.registerGlobalReceiver(S2COpenConfigScreenPayload.TYPE, (payload, context) ->
                payload.handleClient()
        );
        ClientPlayNetworking.registerGlobalReceiver(S2CServerCameraSettingsPayload.TYPE, (payload, context) ->
                payload.handleClient()
        );
        // Deferred to the client's main loop rather than run in the receiver callback.
        ClientPlayNetworking.registerGlobalReceiver(S2CServerPreferencesPayload.TYPE, (payload, context) ->
            runOnClientThread(payload::handleClient)
        );
        ClientPlayNetworking.registerGlobalReceiver(S2CSelectionStatsPayload.TYPE, (payload, context) ->
                payload.handleClient()
        );
        ClientPlayNetworking.registerGlobalReceiver(S2CSplitScreenPayload.TYPE, (payload, context) ->
                runOnClientThread(payload::handleClient)
        );
        ClientPlayNetworking.registerGlobalReceiver(S2CLoadSurroundingArea.TYPE, (payload, context) ->
            runOnClientThread(payload::handleClient)
        );
        // Only the session id is taken from the payload; ClientLoadingScreenHooks starts the first
        // loading step for that session.
        ClientPlayNetworking.registerGlobalReceiver(S2CBeginLoadingScreenPart1Payload.TYPE, (payload, context) ->
            runOnClientThread(() -> ClientLoadingScreenHooks.beginPart1(payload.sessionId()))
        );
        ClientPlayNetworking.registerGlobalReceiver(S2COpenLoadingScreenPart2Payload.TYPE, (payload, context) ->
            runOnClientThread(payload::handleClient)
        );
        ClientPlayNetworking.registerGlobalReceiver(S2CBeginLoadingScreenPart3Payload.TYPE, (payload, context) ->
            runOnClientThread(payload::handleClient)
        );
        // The whole payload is handed to ClientWeatherManager rather than unpacked here.
        ClientPlayNetworking.registerGlobalReceiver(S2CWeatherChangePayload.TYPE, (payload, context) ->
            runOnClientThread(() -> ClientWeatherManager.onWeatherChangePacket(payload))
        );
        // The server's reply to a watching toggle; its flag may be false even after the client
        // asked to watch, when the server had no camera to attach.
        ClientPlayNetworking.registerGlobalReceiver(S2CToggleWatchingPayload.TYPE, (payload, context) ->
                runOnClientThread(() -> {
                    // State is stored before the event fires, so code reacting to the ack already
                    // sees the new value in ClientCameraState.
                    ClientCameraState.setWatchingCamera(payload.watching());
                    CameraClientEvents.onWatchingStateAck(payload.watching());
                })
        );
    }

    /**
     * The fifteen client-to-server and fourteen server-to-client types listed here match the
     * receivers added in registerCommon and registerClient one for one; a new packet needs an
     * entry here and a receiver there.
     */
    private static void registerPayloadTypes() {
        if (payloadTypesRegistered) {
            return;
        }
        // Set before registering, so the second entry point to run skips the whole block.
        payloadTypesRegistered = true;
        PayloadTypeRegistry.playC2S().register(C2SSetPointPayload.TYPE, C2SSetPointPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SSetCornerPayload.TYPE, C2SSetCornerPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SSetIncludeEntitiesPayload.TYPE, C2SSetIncludeEntitiesPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SRequestGymListPayload.TYPE, C2SRequestGymListPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SUpdateServerGymSettingsPayload.TYPE, C2SUpdateServerGymSettingsPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SRequestServerCameraSettingsPayload.TYPE, C2SRequestServerCameraSettingsPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SRunFromArenaBattlePayload.TYPE, C2SRunFromArenaBattlePayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SUpdatePreferencesPayload.TYPE, C2SUpdatePreferencesPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SUpdateServerCameraSettingsPayload.TYPE, C2SUpdateServerCameraSettingsPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SToggleModePayload.TYPE, C2SToggleModePayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SFinishedLoading.TYPE, C2SFinishedLoading.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SToggleWatchingPayload.TYPE, C2SToggleWatchingPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SLoadingScreenPart1FinishedPayload.TYPE, C2SLoadingScreenPart1FinishedPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SLoadingScreenPart2ReadyPayload.TYPE, C2SLoadingScreenPart2ReadyPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SLoadingScreenPart3FinishedPayload.TYPE, C2SLoadingScreenPart3FinishedPayload.STREAM_CODEC);

        // The server-to-client types also have to be registered in a dedicated-server process so
        // the server can encode them when sending.
        PayloadTypeRegistry.playS2C().register(S2CEditorStatePayload.TYPE, S2CEditorStatePayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CGymCloseHudPayload.TYPE, S2CGymCloseHudPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CGymListPayload.TYPE, S2CGymListPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2COpenConfigScreenPayload.TYPE, S2COpenConfigScreenPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CServerCameraSettingsPayload.TYPE, S2CServerCameraSettingsPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CServerPreferencesPayload.TYPE, S2CServerPreferencesPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CSelectionStatsPayload.TYPE, S2CSelectionStatsPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CToggleWatchingPayload.TYPE, S2CToggleWatchingPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CSplitScreenPayload.TYPE, S2CSplitScreenPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CLoadSurroundingArea.TYPE, S2CLoadSurroundingArea.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CBeginLoadingScreenPart1Payload.TYPE, S2CBeginLoadingScreenPart1Payload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2COpenLoadingScreenPart2Payload.TYPE, S2COpenLoadingScreenPart2Payload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CBeginLoadingScreenPart3Payload.TYPE, S2CBeginLoadingScreenPart3Payload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CWeatherChangePayload.TYPE, S2CWeatherChangePayload.STREAM_CODEC);
    }

    /**
     * Looks for the first active sequence whose watchers map already contains the player's
     * method_5667() key, updates that one only, and returns; if no sequence lists the player,
     * nothing is changed or sent.
     */
    private static void handleToggleWatching(class_3222 player, C2SToggleWatchingPayload payload) {
        for (CameraSequence sequence : CameraEngine.activeSequences) {
            if (!sequence.watchers.containsKey(player.method_5667())) {
                continue;
            }
            boolean watching = payload.watching();
            // Overwrites an existing entry only, since the check above skipped sequences without
            // the key, so this packet can't add a new watcher.
            sequence.watchers.put(player.method_5667(), watching);
            // Example: with a current camera set and split screen on with a second camera, the
            // player gets a class_2734 for the main camera, a split-screen packet with both
            // method_5628 ids, a battle weather sync if the sequence is a battle, then an ack of
            // true.
            if (watching) {
                // Stays false when the sequence has no current camera yet, so the ack tells the
                // client that watching is recorded but no view was attached.
                boolean attachedNow = false;
                if (sequence.currentCamera != null && sequence.currentCamera.camera != null) {
                    player.field_13987.method_14364(new class_2734(sequence.currentCamera.camera));
                    attachedNow = true;
                    // Split screen is only announced when a second camera exists; otherwise the
                    // player sees the main camera alone.
                    if (sequence.currentCamera.isSplitScreen && sequence.currentCamera.secondCamera != null) {
                        ModNetworking.sendToPlayer(player, new S2CSplitScreenPayload(
                                true,
                                sequence.currentCamera.camera.method_5628(),
                                sequence.currentCamera.secondCamera.method_5628()
                        ));
                    }
                }
                // Only battle sequences have weather to sync, looked up by the sequence id.
                if (sequence instanceof BattleCameraSequence battleSequence) {
                    BattleWeatherManager.syncCurrentWeatherToPlayer(battleSequence.id, player);
                }
                ModNetworking.sendToPlayer(player, new S2CToggleWatchingPayload(attachedNow));
            } else {
                // Leaving reverses the attach step: a class_2734 built from the player itself
                // rather than from a sequence camera.
                player.field_13987.method_14364(new class_2734(player));
                // -1 is sent for both ids because split screen is turned off and no camera ids
                // apply.
                if (sequence.currentCamera != null && sequence.currentCamera.isSplitScreen) {
                    ModNetworking.sendToPlayer(player, new S2CSplitScreenPayload(false, -1, -1));
                }
                ModNetworking.sendToPlayer(player, new S2CToggleWatchingPayload(false));
            }
            // Runs in both branches, after the replies are sent and before the early return.
            player.method_14224(player);
            return;
        }
    }

    /**
     * Queues the action on the instance returned by class_310.method_1551(); if that is null, the
     * action is dropped without running or being retried.
     */
    private static void runOnClientThread(Runnable action) {
        net.minecraft.class_310 minecraft = net.minecraft.class_310.method_1551();
        if (minecraft == null) {
            return;
        }
        minecraft.execute(action);
    }
}
