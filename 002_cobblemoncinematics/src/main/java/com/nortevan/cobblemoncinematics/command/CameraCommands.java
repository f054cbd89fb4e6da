/*
 * Registers an operator-only /camera command that creates, stops and attaches players to camera
 * sequences held in CameraEngine.activeSequences. Creation builds a movement anchored at the
 * sender's position, stores it under a fresh random UUID and starts it. Stop and watch look the
 * sequence up by that UUID through findSequence before acting, so the id printed on creation is
 * the one the other two subcommands take.
 */
package com.nortevan.cobblemoncinematics.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.nortevan.cobblemoncinematics.camera.CameraEngine;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.CameraMovementBase;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.CameraMovementTypes;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.RotationalMovement;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.SlideMovement;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.StaticCloseFront;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.TopDownRotationalMovement;
import com.nortevan.cobblemoncinematics.camera.cameraSequence.CameraSequence;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CameraCommands {
	private CameraCommands() {}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Permission level 2 gates the whole tree, so stop, watch and create all inherit it; each
		// subcommand runs only when its single argument is given.
		dispatcher.register(
				Commands.literal("camera")
						.requires(source -> source.hasPermission(2))
						.then(Commands.literal("stop")
								.then(Commands.argument("id", UuidArgument.uuid())
										.executes(CameraCommands::stopCamera)))
						.then(Commands.literal("watch")
								.then(Commands.argument("id", UuidArgument.uuid())
										.executes(CameraCommands::watchCamera)))
						.then(Commands.literal("create")
								.then(Commands.argument("type", StringArgumentType.word())
										.executes(CameraCommands::createCamera)))
		);
	}

	private static int createCamera(CommandContext<CommandSourceStack> context) {
		CameraMovementTypes type;
		try {
			// The word is upper-cased before the enum lookup, so "slide" and "Slide" both resolve
			// to SLIDE; an unmatched word makes valueOf throw, and the command returns 0 with a
			// failure message.
			type = CameraMovementTypes.valueOf(StringArgumentType.getString(context, "type").toUpperCase());
		} catch (IllegalArgumentException exception) {
			context.getSource().sendFailure(Component.literal("Unknown camera type."));
			return 0;
		}

		try {
			// Throws CommandSyntaxException when the source is not a player, such as the server
			// console, and the catch at the end turns that into a failure reply.
			ServerPlayer sender = context.getSource().getPlayerOrException();
			Level level = sender.level();
			if (level.isClientSide()) {
				context.getSource().sendFailure(Component.literal("Camera sequences can only be created on the server."));
				return 0;
			}

			// Partial tick 0 gives the position at the start of the current tick, which becomes
			// the fixed anchor of the movement.
			Vec3 senderPosition = sender.getPosition(0.0F);
			// The switch expression has no default, so it must cover every CameraMovementTypes
			// constant; adding a constant will not compile until a case is added here.
			CameraMovementBase movement = switch (type) {
				case ROTATIONAL -> new RotationalMovement(level, senderPosition, 5, 5, 999999);
				case SLIDE -> new SlideMovement(level, senderPosition, 5, 5, 999999);
				case STATIC_CLOSE_FRONT -> new StaticCloseFront(level, sender, senderPosition, 5, 5, 999999);
				case TOP_DOWN -> new TopDownRotationalMovement(level, senderPosition, 5, 999999);
			};

			// The sequence is put into the shared list before its movement starts. Its random id
			// is echoed in the success message so the caller can pass it to stop or watch.
			UUID movementId = UUID.randomUUID();
			CameraEngine.activeSequences.add(new CameraSequence(movementId, movement));
			movement.startMovement();

			context.getSource().sendSuccess(() -> Component.literal("Started camera sequence " + movementId + "."), true);
			return 1;
		} catch (CommandSyntaxException exception) {
			context.getSource().sendFailure(Component.literal(exception.getMessage()));
			return 0;
		}
	}

	private static int stopCamera(CommandContext<CommandSourceStack> context) {
		UUID targetId = UuidArgument.getUuid(context, "id");
		CameraSequence sequence = findSequence(targetId);
		if (sequence == null) {
			context.getSource().sendFailure(Component.literal("No active camera sequence exists for " + targetId + "."));
			return 0;
		}

		CameraEngine.endSequence(targetId);
		context.getSource().sendSuccess(() -> Component.literal("Stopped camera sequence " + targetId + "."), true);
		return 1;
	}

	private static int watchCamera(CommandContext<CommandSourceStack> context) {
		try {
			ServerPlayer player = context.getSource().getPlayerOrException();
			UUID targetId = UuidArgument.getUuid(context, "id");
			CameraSequence sequence = findSequence(targetId);
			if (sequence == null) {
				context.getSource().sendFailure(Component.literal("No active camera sequence exists for " + targetId + "."));
				return 0;
			}

			sequence.watch(player.getUUID());
			context.getSource().sendSuccess(() -> Component.literal("Attached to camera sequence " + targetId + "."), true);
			return 1;
		} catch (CommandSyntaxException exception) {
			context.getSource().sendFailure(Component.literal(exception.getMessage()));
			return 0;
		}
	}

	/**
	 * Scans the active list in order and returns the first sequence whose id matches, or null when
	 * none does; both callers treat null as "no such sequence" and fail with 0.
	 */
	private static CameraSequence findSequence(UUID sequenceId) {
		return CameraEngine.activeSequences.stream()
				.filter(sequence -> sequence.id.equals(sequenceId))
				.findFirst()
				.orElse(null);
	}
}
