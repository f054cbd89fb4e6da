/*
 * Registers the operator-only /gym command tree for gym plots in the GymEngine void dimension and
 * for the structure editor. Close, teleport and info read plot state from GymEngine and the
 * server-wide GymRepository. The structure subcommands hand the calling player to
 * StructureEditorManager or StructurePlacer. Most handlers need a player source, because
 * getPlayerOrException throws CommandSyntaxException for others such as the console, and Brigadier
 * reports that as a command error.
 */
package com.nortevan.cobblemoncinematics.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.nortevan.cobblemoncinematics.gym.GymEngine;
import com.nortevan.cobblemoncinematics.gym.data.GymRepository;
import com.nortevan.cobblemoncinematics.structureedit.StructureEditorManager;
import com.nortevan.cobblemoncinematics.structureedit.StructurePlacer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class GymCommands {
	private GymCommands() {}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Permission level 2 applies to every branch below, including the structure editor.
		// plotIndex is accepted from 0 to 1,000,000 and count from 1 to 64; Brigadier rejects
		// values outside these ranges before any handler runs.
		dispatcher.register(
				Commands.literal("gym")
						.requires(src -> src.hasPermission(2))

						.then(Commands.literal("start")
								.then(Commands.argument("name", StringArgumentType.word())
										.executes(ctx -> startNamed(ctx.getSource(), StringArgumentType.getString(ctx, "name"), 1, null))
										.then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
												.executes(ctx -> startNamed(ctx.getSource(), StringArgumentType.getString(ctx, "name"), IntegerArgumentType.getInteger(ctx, "count"), null))
												.then(Commands.argument("plotIndex", IntegerArgumentType.integer(0, 1_000_000))
														.executes(ctx -> startNamed(ctx.getSource(), StringArgumentType.getString(ctx, "name"), IntegerArgumentType.getInteger(ctx, "count"), IntegerArgumentType.getInteger(ctx, "plotIndex")))))
										.then(Commands.argument("plotIndex", IntegerArgumentType.integer(0, 1_000_000))
												.executes(ctx -> startNamed(ctx.getSource(), StringArgumentType.getString(ctx, "name"), 1, IntegerArgumentType.getInteger(ctx, "plotIndex")))))
								)
						.then(Commands.literal("create")
								.then(Commands.argument("name", StringArgumentType.word())
										.executes(ctx -> startNamed(ctx.getSource(), StringArgumentType.getString(ctx, "name"), 1, null))
										.then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
												.executes(ctx -> startNamed(ctx.getSource(), StringArgumentType.getString(ctx, "name"), IntegerArgumentType.getInteger(ctx, "count"), null))
												.then(Commands.argument("plotIndex", IntegerArgumentType.integer(0, 1_000_000))
														.executes(ctx -> startNamed(ctx.getSource(), StringArgumentType.getString(ctx, "name"), IntegerArgumentType.getInteger(ctx, "count"), IntegerArgumentType.getInteger(ctx, "plotIndex")))))
										.then(Commands.argument("plotIndex", IntegerArgumentType.integer(0, 1_000_000))
												.executes(ctx -> startNamed(ctx.getSource(), StringArgumentType.getString(ctx, "name"), 1, IntegerArgumentType.getInteger(ctx, "plotIndex")))))
								)

						.then(Commands.literal("close")
								.executes(ctx -> requestClose(ctx.getSource(), null, false))
								.then(Commands.literal("force")
										.executes(ctx -> requestClose(ctx.getSource(), null, true)))
								.then(Commands.argument("plotIndex", IntegerArgumentType.integer(0, 1_000_000))
										.executes(ctx -> requestClose(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "plotIndex"), false))
										.then(Commands.literal("force")
												.executes(ctx -> requestClose(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "plotIndex"), true))))
						)

						.then(Commands.literal("tp")
								.then(Commands.argument("plotIndex", IntegerArgumentType.integer(0, 1_000_000))
										.executes(ctx -> tpToPlot(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "plotIndex"))))
						)

						.then(Commands.literal("info")
								.executes(ctx -> info(ctx.getSource(), null))
								.then(Commands.argument("plotIndex", IntegerArgumentType.integer(0, 1_000_000))
										.executes(ctx -> info(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "plotIndex"))))
						)
		// ---- Structure editor & placer ----
		.then(Commands.literal("structure")
			.then(Commands.literal("new")
				.executes(ctx -> {
					// Starts an editing session for this player. The true flag puts the hint on
					// the action bar rather than in chat.
					ServerPlayer sp = ctx.getSource().getPlayerOrException();
					StructureEditorManager.start(sp);
					sp.displayClientMessage(net.minecraft.network.chat.Component.literal("Editor started. Set corners and points, then /gym structure save <name>.").withStyle(net.minecraft.ChatFormatting.GREEN), true);
					return 1;
				}))
			.then(Commands.literal("stop")
				.executes(ctx -> {
					ServerPlayer sp = ctx.getSource().getPlayerOrException();
					StructureEditorManager.stop(sp);
					return 1;
				}))
			.then(Commands.literal("save")
				.then(Commands.argument("name", StringArgumentType.word())
					.executes(ctx -> {
					ServerPlayer sp = ctx.getSource().getPlayerOrException();
					String name = StringArgumentType.getString(ctx, "name");
					// Saving under the given name and any reply to the player are left to
					// StructureEditorManager; this branch itself always returns 1.
					StructureEditorManager.saveAs(sp, name);
					return 1;
				})))
			.then(Commands.literal("place")
				.then(Commands.argument("name", StringArgumentType.word())
					.executes(ctx -> {
					ServerPlayer sp = ctx.getSource().getPlayerOrException();
					String name = StringArgumentType.getString(ctx, "name");
					// Any exception from placement is caught and its message shown in red on the
					// action bar, so the command still returns 1 when placement fails.
					try { StructurePlacer.place(sp, name); }
					catch (Exception ex) {
						sp.displayClientMessage(net.minecraft.network.chat.Component.literal("Failed to place gym: " + ex.getMessage()).withStyle(net.minecraft.ChatFormatting.RED), true);
					}
					return 1;
				})))
		)
		);
	}

	
	private static int startNamed(CommandSourceStack src, String name, int count, Integer plotIndex) throws CommandSyntaxException {
		src.sendFailure(Component.literal("Manual /gym start and /gym create are disabled in this build while arena staging is finalized."));
		return 0;
	}

	private static int requestClose(CommandSourceStack src, Integer plotIndex, boolean force) throws CommandSyntaxException {
		// plotIndex is null when no index was typed and is passed on unchanged; how that case is
		// resolved is up to GymEngine.requestClose.
		ServerPlayer player = src.getPlayerOrException();
		GymEngine.requestClose(player, plotIndex, force);
		// The reply is built from the arguments alone, not from any outcome of the close request.
		// For example, plot 3 with force gives "Gym force-closed (plot 3).", and no index without
		// force gives "Gym closing...".
		Component msg = force ? Component.literal("Gym force-closed" + (plotIndex != null ? " (plot " + plotIndex + ")" : "") + ".")
				: Component.literal("Gym closing" + (plotIndex != null ? " (plot " + plotIndex + ")" : "") + "...");
		src.sendSuccess(() -> msg, true);
		return 1;
	}

	private static int tpToPlot(CommandSourceStack src, int plotIndex) throws CommandSyntaxException {
		ServerPlayer player = src.getPlayerOrException();
		MinecraftServer server = player.server;
		// getLevel returns null when the void dimension is not loaded, and the teleport is then
		// refused with the dimension id in the message.
		ServerLevel void_ = server.getLevel(GymEngine.GYM_VOID);
		if (void_ == null) {
			src.sendFailure(Component.literal("Gym void dimension not loaded: " + GymEngine.GYM_VOID.location()));
			return 0;
		}
		BlockPos origin = GymEngine.getPlotOrigin(plotIndex);
		// Loads the chunk at the plot origin before the player is moved there.
		void_.getChunkAt(origin);
		// Targets the centre of the origin block, two blocks above it, while keeping the player's
		// yaw and pitch. For example, origin (1000, 64, 0) gives (1000.5, 66.0, 0.5).
		double tx = origin.getX() + 0.5;
		double ty = origin.getY() + 2.0;
		double tz = origin.getZ() + 0.5;
		player.teleportTo(void_, tx, ty, tz, player.getYRot(), player.getXRot());
		Component msg = Component.literal("Teleported to plot " + plotIndex + " @ " + origin);
		src.sendSuccess(() -> msg, true);
		return 1;
	}

	private static int info(CommandSourceStack src, Integer plotIndexOpt) throws CommandSyntaxException {
		MinecraftServer server = src.getServer();
		GymRepository data = GymRepository.get(server);

		if (plotIndexOpt == null) {
			// Global snapshot: active plot indices
			List<Integer> actives = new ArrayList<>();
			// Only plots 0 to 511 are checked, so an active plot at index 512 or above is not
			// counted in this summary, even though other subcommands accept indices up to
			// 1,000,000.
			int scanMax = 512;
			for (int i = 0; i < scanMax; i++) {
				if (data.isPlotActive(i)) actives.add(i);
			}
			Component lineA = Component.literal("Active gyms: " + actives.size());
			src.sendSuccess(() -> lineA, false);
			// The plot list line is sent only when at least one plot is active, e.g. "Plots: [0,
			// 4]".
			if (!actives.isEmpty()) {
				Component lineB = Component.literal("Plots: " + actives);
				src.sendSuccess(() -> lineB, false);
			}
			return 1;
		}

		int plotIndex = plotIndexOpt;
		boolean active = data.isPlotActive(plotIndex);
		UUID owner = data.getPlotOwner(plotIndex);
		Long closingAtTick = data.getPlotClosingAt(plotIndex);
		String gymName = data.getPlotGymName(plotIndex);
		String ownerName = "(none)";
		if (owner != null) {
			// The owner name comes from the profile cache when one exists and has an entry;
			// otherwise it falls back to the raw UUID string. A null owner keeps "(none)".
			Optional<com.mojang.authlib.GameProfile> profile = (server.getProfileCache() != null) ? server.getProfileCache().get(owner) : Optional.empty();
			ownerName = profile.map(com.mojang.authlib.GameProfile::getName).orElse(owner.toString());
		}

		// Players currently in that plot
		List<String> inside = new ArrayList<>();
		// Collects online players in the void dimension whose block position GymEngine maps to
		// this plot index; players in other dimensions are skipped.
		for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
			if (sp.level().dimension() == GymEngine.GYM_VOID) {
				int p = GymEngine.getPlotIndexAt(sp.blockPosition());
				if (p == plotIndex) inside.add(sp.getGameProfile().getName());
			}
		}

		String closingText = "no";
		if (closingAtTick != null) {
			// Remaining time is clamped at zero once the closing tick has passed, then converted
			// at 20 ticks per second with integer division. For example, closing at tick 1250 on
			// tick 1000 leaves 250 ticks, shown as 12s.
			long remainingTicks = Math.max(0L, closingAtTick - server.getTickCount());
			long remainingSec = remainingTicks / 20L;
			closingText = "yes (" + remainingSec + "s remaining)";
		}

		// Five separate lines are sent, none of them broadcast to other operators; a null gym name
		// shows as "(unknown)".
		Component line1 = Component.literal("Plot " + plotIndex + " | Active: " + active);
		Component line2 = Component.literal("Owner: " + ownerName);
		Component line3 = Component.literal("Gym: " + (gymName != null ? gymName : "(unknown)"));
		Component line4 = Component.literal("Closing: " + closingText);
		Component line5 = Component.literal("Players inside (" + inside.size() + "): " + inside);
		src.sendSuccess(() -> line1, false);
		src.sendSuccess(() -> line2, false);
		src.sendSuccess(() -> line3, false);
		src.sendSuccess(() -> line4, false);
		src.sendSuccess(() -> line5, false);
		return 1;
	}
}
