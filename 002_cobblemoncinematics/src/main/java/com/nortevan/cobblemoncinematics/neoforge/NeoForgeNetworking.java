/*
 * Registers the mod's custom network payloads with NeoForge, pairing each payload type with its
 * stream codec and a handler for the direction it travels. Most client-to-server handlers queue
 * their work through the payload context, ignore the packet unless the sender is a ServerPlayer,
 * and then pass it to the structure editor, preference store, intro barrier or the payload's own
 * handle method. Server-to-client handlers forward to the payload's handleClient or to client-side
 * camera, loading-screen and weather hooks. handleToggleWatching attaches or detaches a player's
 * view from the camera sequence they watch, then sends back an acknowledgement saying whether the
 * view was actually attached.
 */
package com.nortevan.cobblemoncinematics.neoforge;

import com.nortevan.cobblemoncinematics.camera.CameraClientEvents;
import com.nortevan.cobblemoncinematics.camera.CameraEngine;
import com.nortevan.cobblemoncinematics.camera.cameraSequence.BattleCameraSequence;
import com.nortevan.cobblemoncinematics.camera.cameraSequence.CameraSequence;
import com.nortevan.cobblemoncinematics.client.ClientCameraState;
import com.nortevan.cobblemoncinematics.client.ClientLoadingScreenHooks;
import com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager;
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

import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NeoForgeNetworking {

	private NeoForgeNetworking() {
	}

	/**
	 * Receives NeoForge's payload-registration event. Each type is registered once, as either
	 * playToServer (handled on the server) or playToClient (handled on the client), so a payload
	 * sent in the other direction has no handler.
	 */
	public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
		// Only the namespace of the "root" id is used, so every payload here shares the mod's
		// channel namespace. Both sides register the same version string "5", which NeoForge
		// compares when the connection is set up.
		PayloadRegistrar r = event.registrar(ModNetworking.id("root").getNamespace()).versioned("5");

        r.playToServer(C2SSetPointPayload.TYPE, C2SSetPointPayload.STREAM_CODEC, (payload, ctx) -> {
            // enqueueWork runs the body on the game thread, so editor state is changed in step
            // with the world and not from the network thread.
            ctx.enqueueWork(() -> {
                Player player = ctx.player();
                // ctx.player() is the sender. The pattern match drops anything that is not a
                // ServerPlayer and gives the handlers the server-side type they need.
                if (player instanceof ServerPlayer sp) {
                    StructureEditorManager.handleSetPoint(sp, payload.point(), payload.pos());
                }
            });
        });

        r.playToServer(C2SSetCornerPayload.TYPE, C2SSetCornerPayload.STREAM_CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                Player player = ctx.player();
                if (player instanceof ServerPlayer sp) {
                    StructureEditorManager.setCorner(sp, payload.which(), payload.pos());
                }
            });
        });

        r.playToServer(C2SSetIncludeEntitiesPayload.TYPE, C2SSetIncludeEntitiesPayload.STREAM_CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                Player player = ctx.player();
                if (player instanceof ServerPlayer sp) {
                    StructureEditorManager.setIncludeEntities(sp, payload.include());
                }
            });
        });

        r.playToServer(C2SRequestGymListPayload.TYPE, C2SRequestGymListPayload.STREAM_CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                Player player = ctx.player();
                if (player instanceof ServerPlayer sp) {
                    // This payload carries its own server logic, so the handler only supplies the
                    // sending player.
                    payload.handle(sp);
                }
            });
        });

        r.playToServer(C2SUpdateServerGymSettingsPayload.TYPE, C2SUpdateServerGymSettingsPayload.STREAM_CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                Player player = ctx.player();
                if (player instanceof ServerPlayer sp) {
                    payload.handle(sp);
                }
            });
        });

        r.playToServer(C2SRequestServerCameraSettingsPayload.TYPE, C2SRequestServerCameraSettingsPayload.STREAM_CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                Player player = ctx.player();
                if (player instanceof ServerPlayer sp) {
                    payload.handle(sp);
                }
            });
        });

        r.playToClient(S2CEditorStatePayload.TYPE, S2CEditorStatePayload.STREAM_CODEC, (payload, ctx) ->
            payload.handleClient());

        r.playToClient(S2CGymCloseHudPayload.TYPE, S2CGymCloseHudPayload.STREAM_CODEC, (payload, ctx) ->
            payload.handleClient());

        r.playToClient(S2CGymListPayload.TYPE, S2CGymListPayload.STREAM_CODEC, (payload, ctx) ->
            payload.handleClient());

        r.playToClient(S2COpenConfigScreenPayload.TYPE, S2COpenConfigScreenPayload.STREAM_CODEC, (payload, ctx) ->
            payload.handleClient());

        r.playToClient(S2CServerCameraSettingsPayload.TYPE, S2CServerCameraSettingsPayload.STREAM_CODEC, (payload, ctx) ->
            payload.handleClient());

        r.playToServer(C2SUpdatePreferencesPayload.TYPE, C2SUpdatePreferencesPayload.STREAM_CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                Player player = ctx.player();
                if (player instanceof ServerPlayer sp) {
                    // Preferences are stored under the player's UUID, with the four fields passed
                    // through exactly as the client sent them.
                    ServerPreferenceStore.update(sp.getUUID(), payload.preferences(), payload.selectedGym(), payload.allowedCameraAngles(),
                            payload.cameraZoomDistanceMultiplier());
                }
            });
        });

        r.playToServer(C2SUpdateServerCameraSettingsPayload.TYPE, C2SUpdateServerCameraSettingsPayload.STREAM_CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                Player player = ctx.player();
                if (player instanceof ServerPlayer sp) {
                    payload.handle(sp);
                }
            });
        });

        r.playToClient(S2CServerPreferencesPayload.TYPE, S2CServerPreferencesPayload.STREAM_CODEC, (payload, ctx) -> {
            // The client-side update is queued on the client's game thread instead of running
            // inside the handler call.
            ctx.enqueueWork(payload::handleClient);
        });

        r.playToServer(C2SToggleModePayload.TYPE, C2SToggleModePayload.STREAM_CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                Player player = ctx.player();
                if (player instanceof ServerPlayer sp) {
                    StructureEditorManager.toggleMode(sp);
                }
            });
        });

        r.playToServer(C2SFinishedLoading.TYPE, C2SFinishedLoading.STREAM_CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                Player player = ctx.player();
                if (player instanceof ServerPlayer sp) {
                    payload.handleServer(sp);
                }
            });
        });

        r.playToClient(S2CSelectionStatsPayload.TYPE, S2CSelectionStatsPayload.STREAM_CODEC, (payload, ctx) ->
            payload.handleClient());

        // A request to start or stop watching the camera sequence this player is already part of.
        // The actual work happens in handleToggleWatching.
        r.playToServer(C2SToggleWatchingPayload.TYPE, C2SToggleWatchingPayload.STREAM_CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                Player player = ctx.player();
                if (player instanceof ServerPlayer sp) {
                    handleToggleWatching(sp, payload);
                }
            });
        });

        // The acknowledgement carries whether the server really attached the view. The client's
        // watching flag is set from it first, and CameraClientEvents is told afterwards with the
        // same value.
        r.playToClient(S2CToggleWatchingPayload.TYPE, S2CToggleWatchingPayload.STREAM_CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                ClientCameraState.setWatchingCamera(payload.watching());
                CameraClientEvents.onWatchingStateAck(payload.watching());
            });
        });

        r.playToClient(S2CSplitScreenPayload.TYPE, S2CSplitScreenPayload.STREAM_CODEC, (payload, ctx) -> {
            ctx.enqueueWork(payload::handleClient);
        });

        r.playToClient(S2CLoadSurroundingArea.TYPE, S2CLoadSurroundingArea.STREAM_CODEC, (payload, ctx) ->
            payload.handleClient());

        // The session id is passed on so that the client's replies for later parts can be matched
        // to this run of the loading screen.
        r.playToClient(S2CBeginLoadingScreenPart1Payload.TYPE, S2CBeginLoadingScreenPart1Payload.STREAM_CODEC, (payload, ctx) ->
            ctx.enqueueWork(() -> ClientLoadingScreenHooks.beginPart1(payload.sessionId())));

        r.playToClient(S2COpenLoadingScreenPart2Payload.TYPE, S2COpenLoadingScreenPart2Payload.STREAM_CODEC, (payload, ctx) ->
            payload.handleClient());

        r.playToClient(S2CBeginLoadingScreenPart3Payload.TYPE, S2CBeginLoadingScreenPart3Payload.STREAM_CODEC, (payload, ctx) ->
            payload.handleClient());

        r.playToServer(C2SLoadingScreenPart1FinishedPayload.TYPE, C2SLoadingScreenPart1FinishedPayload.STREAM_CODEC, (payload, ctx) ->
            ctx.enqueueWork(() -> {}));

        // The readiness signal and its session id go to IntroBarrier, which tracks the clients
        // taking part in the intro.
        r.playToServer(C2SLoadingScreenPart2ReadyPayload.TYPE, C2SLoadingScreenPart2ReadyPayload.STREAM_CODEC, (payload, ctx) ->
            ctx.enqueueWork(() -> {
                Player player = ctx.player();
                if (player instanceof ServerPlayer sp) {
                    IntroBarrier.onClientPart2Ready(sp, payload.sessionId());
                }
            }));

        // The completion of the last loading-screen part is reported to IntroBarrier under the
        // same session id.
        r.playToServer(C2SLoadingScreenPart3FinishedPayload.TYPE, C2SLoadingScreenPart3FinishedPayload.STREAM_CODEC, (payload, ctx) ->
            ctx.enqueueWork(() -> {
                Player player = ctx.player();
                if (player instanceof ServerPlayer sp) {
                    IntroBarrier.onClientPart3Finished(sp, payload.sessionId());
                }
            }));

        r.playToClient(S2CWeatherChangePayload.TYPE, S2CWeatherChangePayload.STREAM_CODEC, (payload, ctx) -> {
            // The whole payload goes to the client weather manager on the client's game thread.
            ctx.enqueueWork(() -> ClientWeatherManager.onWeatherChangePacket(payload));
        });
	}

	/**
	 * Finds the first active sequence in which the player is already registered as a watcher,
	 * stores the requested flag and moves the client's view to match. A player who is not a
	 * watcher of any sequence gets no change and no reply.
	 */
	private static void handleToggleWatching(ServerPlayer sp, C2SToggleWatchingPayload payload) {
		for (CameraSequence sequence : CameraEngine.activeSequences) {
			// Only existing entries are updated. A player is never added to a sequence's watchers
			// here.
			if (!sequence.watchers.containsKey(sp.getUUID())) continue;
			boolean watching = payload.watching();
			sequence.watchers.put(sp.getUUID(), watching);
			boolean attachedNow = false;
			if (watching) {
				// Watching can be requested while the sequence has no camera entity yet. For
				// example, with watching=true and currentCamera null, the map entry becomes true,
				// no camera packet is sent, and the acknowledgement below carries false.
				if (sequence.currentCamera != null && sequence.currentCamera.camera != null) {
					// The raw packet moves only the client's view onto the camera entity. The
					// server-side camera is left alone, as the setCamera call at the end shows.
					sp.connection.send(new ClientboundSetCameraPacket(sequence.currentCamera.camera));
					attachedNow = true;
					// In split screen the client also needs the entity ids of both cameras to draw
					// the two views.
					if (sequence.currentCamera.isSplitScreen && sequence.currentCamera.secondCamera != null) {
						ModNetworking.sendToPlayer(sp, new S2CSplitScreenPayload(
								true,
								sequence.currentCamera.camera.getId(),
								sequence.currentCamera.secondCamera.getId()
						));
					}
				}
				// Battle sequences keep their own weather, so a player who rejoins the view
				// receives that battle's current weather.
				if (sequence instanceof BattleCameraSequence battleSequence) {
					BattleWeatherManager.syncCurrentWeatherToPlayer(battleSequence.id, sp);
				}
			} else {
				// Pointing the client camera at the player itself returns the normal first-person
				// view.
				sp.connection.send(new ClientboundSetCameraPacket(sp));
				if (sequence.currentCamera != null && sequence.currentCamera.isSplitScreen) {
					// The ids -1 go with the false flag, which switches split screen off.
					ModNetworking.sendToPlayer(sp, new S2CSplitScreenPayload(false, -1, -1));
				}
			}
			// attachedNow stays false whenever stopping was requested or no camera entity was
			// available, so the client learns what actually happened, not just what it asked for.
			ModNetworking.sendToPlayer(sp, new S2CToggleWatchingPayload(attachedNow));
			// Keeps the server-side camera on the player itself. The view was changed only through
			// the packets sent above.
			sp.setCamera(sp);
			// Returning here means that at most one sequence is changed per request, even if the
			// player were a watcher in several.
			return;
		}
	}
}
