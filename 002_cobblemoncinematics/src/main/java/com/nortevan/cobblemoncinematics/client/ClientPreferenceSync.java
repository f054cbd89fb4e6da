package com.nortevan.cobblemoncinematics.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * Pushes this client's {@link ClientPreferences} to the server on login, so the
 * server knows them even if the player changes none of them this session.
 */
@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ClientPreferenceSync
{
	private ClientPreferenceSync() { }

	@SubscribeEvent
	public static void onLoggingIn(final ClientPlayerNetworkEvent.LoggingIn event)
	{
		ClientPreferences.syncToServer();
	}

	/**
	 * Reset per-connection client session state on every disconnect.
	 */
	@SubscribeEvent
	public static void onLoggingOut(final ClientPlayerNetworkEvent.LoggingOut event)
	{
		ClientSessionState.resetAfterDisconnect();
	}
}
