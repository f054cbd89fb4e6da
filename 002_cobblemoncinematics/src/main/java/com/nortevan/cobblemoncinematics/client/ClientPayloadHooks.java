/*
 * Handles payloads from the server on the client. Each hook defers its work with Minecraft.execute
 * so static client state and screens are touched on the main thread. Cache updates run first, and
 * then any matching open settings screen is told to refresh so it reads the new values.
 * startSurroundingAreaLoad hands ClientLoader a readiness check that passes once four corner
 * chunks six chunks from the player are loaded.
 */
package com.nortevan.cobblemoncinematics.client;

import com.nortevan.cobblemoncinematics.common.loading.ClientLoader;
import com.nortevan.cobblemoncinematics.configui.CameraAngleSettingsScreen;
import com.nortevan.cobblemoncinematics.configui.CinematicCombatConfigScreen;
import com.nortevan.cobblemoncinematics.configui.ServerArenaSettingsScreen;
import com.nortevan.cobblemoncinematics.gymio.GymDescriptor;
import com.nortevan.cobblemoncinematics.network.payload.editor.S2CEditorStatePayload;
import com.nortevan.cobblemoncinematics.network.payload.editor.S2CSelectionStatsPayload;
import com.nortevan.cobblemoncinematics.network.payload.gym.S2CGymCloseHudPayload;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ChunkPos;

/**
 * Client-side handling of server payloads. Each hook hops to the client main thread before
 * touching client state or screens.
 */
public final class ClientPayloadHooks {

	private ClientPayloadHooks() {
	}

	public static void openConfigScreen() {

		final Minecraft minecraft = Minecraft.getInstance();

		// minecraft.screen is read when the task runs, not when this method is called, and is
		// passed to the new config screen.
		minecraft.execute(() ->

				minecraft.setScreen(new CinematicCombatConfigScreen(minecraft.screen)));

	}

	public static void applyEditorState(final S2CEditorStatePayload payload) {

		// Applying inside execute keeps ClientEditorState's plain static fields updated on the
		// main thread on this path.
		Minecraft.getInstance().execute (() -> ClientEditorState.apply(payload));

	}

	public static void applySelectionStats(final S2CSelectionStatsPayload payload) {

		Minecraft.getInstance().execute(() -> ClientSelectionStats.apply(payload));

	}

	/** Update the "gym will close in N s" HUD state from the server, on the main thread. */
	public static void applyGymCloseHud(final S2CGymCloseHudPayload payload) {

		// Runs on the main thread like the other hooks; ClientGymCloseState stamps the update time
		// when it applies the payload.
		Minecraft.getInstance().execute(() -> ClientGymCloseState.apply(payload));

	}

	public static void cacheGymList(final List<GymDescriptor> gyms,
									final String serverDefaultGym,
									final boolean serverAllowsPlayerSelection,
									final boolean canEditServerSettings,
									final boolean singleplayer) {

		Minecraft.getInstance().execute(() -> {

			// The cache is set before the screens refresh, so their refresh methods read the new
			// list and flags.
			ClientGymListCache.set(gyms, serverDefaultGym, serverAllowsPlayerSelection, canEditServerSettings, singleplayer);
			final Screen screen = Minecraft.getInstance().screen;
			if (screen instanceof CinematicCombatConfigScreen configScreen) configScreen.refreshGymOptions();
			final Screen serverScreen = Minecraft.getInstance().screen;
			if (serverScreen instanceof ServerArenaSettingsScreen settingsScreen) settingsScreen.refreshFromServer();

		});

	}

	public static void cacheServerCameraSettings(final List<String> cameraAngles, final double zoomDistanceMultiplier, final boolean canEdit, final boolean useClientSettings) {

		Minecraft.getInstance().execute(() -> {
			// As with the gym list, the cache is set first so refreshFromServer sees the new
			// angles and zoom multiplier.
			ClientServerCameraSettingsCache.set(cameraAngles, zoomDistanceMultiplier, canEdit, useClientSettings);

			final Screen currentScreen = Minecraft.getInstance().screen;
			if (currentScreen instanceof CameraAngleSettingsScreen settingsScreen) settingsScreen.refreshFromServer();
		});
	}

	/**
	 * Counted in chunks, so 6 chunks is 96 blocks.
	 */
	private static final int REQUIRED_CHUNK_RADIUS = 6;

	public static void startSurroundingAreaLoad(final String loadingTaskUuid) {

		final Minecraft minecraft = Minecraft.getInstance();

		// UUID.fromString throws IllegalArgumentException for a malformed string; that happens
		// inside the main-thread task.
		minecraft.execute(() ->

				ClientLoader.startLoading(UUID.fromString(loadingTaskUuid), ClientPayloadHooks::checkSurroundingChunks)

		);

	}

	/** True once the chunks at the four diagonal corners of the required radius are loaded. */
	private static boolean checkSurroundingChunks() {

		final LocalPlayer player = Minecraft.getInstance().player;
		// With no player or level yet, this returns false and reports the area as not ready.
		if (player == null || player.level() == null) return false;

		final ChunkPos playerChunkPos = player.chunkPosition();

		// Only the four diagonal corners are checked, not the chunks between them. For example,
		// player chunk (2,-3) checks (8,3), (-4,-9), (8,-9) and (-4,3).
		final List<ChunkPos> positionsToCheck = List.of(
			new ChunkPos(playerChunkPos.x + REQUIRED_CHUNK_RADIUS, playerChunkPos.z + REQUIRED_CHUNK_RADIUS),
			new ChunkPos(playerChunkPos.x - REQUIRED_CHUNK_RADIUS, playerChunkPos.z - REQUIRED_CHUNK_RADIUS),
			new ChunkPos(playerChunkPos.x + REQUIRED_CHUNK_RADIUS, playerChunkPos.z - REQUIRED_CHUNK_RADIUS),
			new ChunkPos(playerChunkPos.x - REQUIRED_CHUNK_RADIUS, playerChunkPos.z + REQUIRED_CHUNK_RADIUS)
		);

		for (final ChunkPos chunkPos : positionsToCheck) {

			// Passing false for the load flag means a chunk that is not present returns null
			// instead of being loaded, and any such corner reports not ready.
			if (player.level().getChunk(chunkPos.x, chunkPos.z, null, false) == null) return false;

		}

		// Reached only when all four corner chunks returned non-null.
		return true;

	}

}
