package com.nortevan.cobblemoncinematics.client;

import com.nortevan.cobblemoncinematics.network.payload.gym.S2CGymCloseHudPayload;

import net.minecraft.Util;

/**
 * Client-side mirror of the server-driven "gym will close in N seconds" HUD state, updated from
 * {@link S2CGymCloseHudPayload}. {@link #shouldRender()} and the seconds tell the HUD what to draw.
 *
 * Auto-clear safety: if 30 seconds pass without a fresh payload, the HUD is hidden so it
 * never stays visible indefinitely.
 */
public final class ClientGymCloseState
{
	private ClientGymCloseState() { }

	private static volatile int secondsLeft = 0;
	private static volatile boolean active = false;
	private static volatile long lastUpdateMs = 0L;
	private static volatile long sequenceId = 0L;

	/** After this many ms with no fresh payload, force-hide the HUD. */
	private static final long ACTIVE_TIMEOUT_MS = 30_000L;

	public static void apply(final S2CGymCloseHudPayload p)
	{
		final boolean prevActive = active;
		final boolean nextActive = p.active();
		secondsLeft = Math.max(0, p.secondsLeft());
		active = nextActive;
		lastUpdateMs = Util.getMillis();
		if (nextActive != prevActive)
			sequenceId++;
	}

	public static void reset()
	{
		final boolean wasActive = active;
		secondsLeft = 0;
		active = false;
		lastUpdateMs = 0L;
		if (wasActive)
			sequenceId++;
	}

	/** True when the HUD should be rendered this frame. */
	public static boolean shouldRender()
	{
		if (!active) return false;
		return Util.getMillis() - lastUpdateMs <= ACTIVE_TIMEOUT_MS;
	}

	public static int secondsLeft() { return secondsLeft; }

	public static boolean isActive() { return active; }

	public static long sequenceId() { return sequenceId; }
}
