/*
 * Registers the /ccc command, which has no permission check, with subcommands to open a client
 * preferences screen, list active arena battles as clickable chat lines, and teleport the caller
 * to spectate one. Battle data and the spectate action both come from GymBattleTeleportHooks; this
 * class only formats the replies and turns the hook's results into command return values.
 */
package com.nortevan.cobblemoncinematics.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.nortevan.cobblemoncinematics.gym.GymBattleTeleportHooks;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.config.S2COpenConfigScreenPayload;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;

public final class CinematicCombatCommands {
	/**
	 * RGB colour of the bold "[Arena N]" label at the start of each listed battle line.
	 */
	private static final int ARENA_PILL_COLOR = 0xC8A2FF;

	private CinematicCombatCommands() {}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.literal("ccc")
				.then(Commands.literal("preferences")
						.executes(ctx -> openPreferences(ctx.getSource())))
				.then(Commands.literal("battles")
						.executes(ctx -> listArenaBattles(ctx.getSource()))
						.then(Commands.literal("spectate")
								.then(Commands.argument("battleId", UuidArgument.uuid())
										.executes(ctx -> spectateArenaBattle(ctx.getSource(), UuidArgument.getUuid(ctx, "battleId"))))))
		);
	}

	private static int openPreferences(CommandSourceStack source) {
		try {
			net.minecraft.server.level.ServerPlayer player = source.getPlayerOrException();
			// The payload is created with no arguments. Sending it asks the player's client to
			// open the configuration screen, and only a player source can receive it.
			ModNetworking.sendToPlayer(player, new S2COpenConfigScreenPayload());
			return 1;
		} catch (CommandSyntaxException e) {
			source.sendFailure(net.minecraft.network.chat.Component.literal(e.getMessage()));
			return 0;
		}
	}

	private static int listArenaBattles(CommandSourceStack source) {
		List<GymBattleTeleportHooks.ArenaBattleView> battles = GymBattleTeleportHooks.getActiveArenaBattles();
		// Returns 0 when nothing is running, so the command reports no result even though a
		// message is shown.
		if (battles.isEmpty()) {
			source.sendSuccess(() -> net.minecraft.network.chat.Component.literal("No active arena battles."), false);
			return 0;
		}
		source.sendSuccess(() -> net.minecraft.network.chat.Component.literal("Active arena battles: " + battles.size()), false);
		for (GymBattleTeleportHooks.ArenaBattleView battle : battles) {
			// Each line's click event runs this spectate command with the battle's id, so clicking
			// a line does the same as typing the command. For example, arena 2 renders as "[Arena
			// 2] <left> vs. <right>".
			String command = "/ccc battles spectate " + battle.battleId();
			net.minecraft.network.chat.MutableComponent line = net.minecraft.network.chat.Component.empty()
					.append(net.minecraft.network.chat.Component.literal("[Arena " + battle.arenaNumber() + "] ")
							.withStyle(style -> style.withBold(true).withColor(ARENA_PILL_COLOR)))
					.append(net.minecraft.network.chat.Component.literal(battle.leftTrainerName())
							.withStyle(style -> style.withBold(true).withColor(net.minecraft.ChatFormatting.GOLD)))
					.append(net.minecraft.network.chat.Component.literal(" vs. ")
							.withStyle(style -> style.withColor(net.minecraft.ChatFormatting.GOLD)))
					.append(net.minecraft.network.chat.Component.literal(battle.rightTrainerName())
							.withStyle(style -> style.withBold(true).withColor(net.minecraft.ChatFormatting.GOLD)))
					.withStyle(style -> style
							.withHoverEvent(new net.minecraft.network.chat.HoverEvent(
									net.minecraft.network.chat.HoverEvent.Action.SHOW_TEXT,
									net.minecraft.network.chat.Component.literal("Teleport and Spectate!")))
							.withClickEvent(new net.minecraft.network.chat.ClickEvent(
									net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND,
									command)));
			source.sendSuccess(() -> line, false);
		}
		// The result is the number of battles listed, e.g. 3 when three lines were sent.
		return battles.size();
	}

	private static int spectateArenaBattle(CommandSourceStack source, java.util.UUID battleId) {
		try {
			net.minecraft.server.level.ServerPlayer player = source.getPlayerOrException();
			// The hook returns null on success and an error message otherwise; that message
			// becomes the failure text as it stands.
			String error = GymBattleTeleportHooks.spectateArenaBattle(player, battleId);
			if (error != null) {
				source.sendFailure(net.minecraft.network.chat.Component.literal(error));
				return 0;
			}
			source.sendSuccess(() -> net.minecraft.network.chat.Component.literal("Teleported and spectating arena battle."), false);
			return 1;
		} catch (CommandSyntaxException e) {
			source.sendFailure(net.minecraft.network.chat.Component.literal(e.getMessage()));
			return 0;
		}
	}
}
