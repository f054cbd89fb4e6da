/*
 * Client entry points that drive the gym loading screen's phases. Each schedules its work with
 * Minecraft.execute so it runs on the main thread. Each then checks whether the open screen is a
 * GymLoadingScreen for the same session. If it is, that screen is advanced; otherwise part 2 opens
 * a new screen, part 1 opens a close-only screen, and part 3 does nothing.
 */
package com.nortevan.cobblemoncinematics.client;

import com.nortevan.cobblemoncinematics.client.screen.GymLoadingScreen;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Client-side entry points that open or advance the gym loading screen on the main thread.
 */
public final class ClientLoadingScreenHooks {
	private ClientLoadingScreenHooks() { }
	
	/**
	 * Either argument being null, or the session ids differing, counts as a different session.
	 */
	private static boolean sameSession(final GymLoadingScreen gls, final UUID sessionId) {
		return gls != null && sessionId != null && sessionId.equals(gls.getSessionId());
	}
	
	/**
	 * Does exactly what openPart2 does with the same arguments.
	 */
	public static void openPart1(UUID sessionId, UUID team1Id, String team1Name, UUID team2Id, String team2Name){
		openPart2(sessionId, team1Id, team1Name, team2Id, team2Name);
	}
	
	public static void beginPart1(final UUID sessionId){
		final var mc = Minecraft.getInstance();
		if(mc == null) return;
		
		mc.execute(() -> {
			final Screen currentScreen = mc.screen;
			// Pattern matching binds gls only when the screen is a GymLoadingScreen, so
			// sameSession never sees another screen type.
			if(currentScreen instanceof GymLoadingScreen gls && sameSession(gls, sessionId)){
				gls.beginPart1(sessionId);
				return;
			}
			// With no matching screen open, a close-only screen for this session is shown instead.
			mc.setScreen(GymLoadingScreen.closeOnly(sessionId));
		});
	}
	
	public static void openPart2(UUID sessionId, UUID team1Id, String team1Name, UUID team2Id, String team2Name){
		final var mc = Minecraft.getInstance();
		if(mc == null) return;
		
		mc.execute(() -> {
			final Screen currentScreen = mc.screen;
			
			if(currentScreen instanceof GymLoadingScreen gls && sameSession(gls, sessionId)){
				gls.beginPart2(team1Id, team1Name, team2Id, team2Name);
				return;
			}
			
			// A screen for another session, or any other screen, is replaced by a new loading
			// screen for this session.
			mc.setScreen(new GymLoadingScreen(sessionId, team1Id, team1Name, team2Id, team2Name));
		});
	}
	
	public static void beginPart3(final UUID sessionId, final String arenaName){
		final var mc = Minecraft.getInstance();
		if(mc == null) return;
		
		mc.execute(() -> {
			final Screen currentScreen = mc.screen;
			
			if(currentScreen instanceof GymLoadingScreen gls && sameSession(gls, sessionId)){
				// Unlike the other entries, a mismatched session opens nothing, so a part-3 signal
				// for another session is dropped.
				gls.beginPart3(sessionId, arenaName);
			}
		});
	}
}
