/*
 * Registers the operator-only /screen view command, which previews the three-part loading screen
 * on the executing player's own client. runPart sends a single stage straight away, while runFlow
 * sends part 1 and queues parts 2 and 3 on a small per-player tick scheduler. Queued tasks stay in
 * the static SCHEDULED list until tick, which must be called once per server tick, counts them
 * down and runs them; entries whose player has left are dropped without running.
 */
package com.nortevan.cobblemoncinematics.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.loading.S2CBeginLoadingScreenPart1Payload;
import com.nortevan.cobblemoncinematics.network.payload.loading.S2CBeginLoadingScreenPart3Payload;
import com.nortevan.cobblemoncinematics.network.payload.loading.S2COpenLoadingScreenPart2Payload;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ScreenCommands {

    private ScreenCommands() {}

    /* ------------------------------------------------------------- config */

    /** Minimum tick on screen for part 1 before part 2 can start. */
    private static final int PART1_MIN_TICKS = 45;
    /** Minimum tick on screen for part 2 before part 3 can start. */
    private static final int PART2_MIN_TICKS = 90;

    /** Arena name sent with part 3 by the preview commands. */
    private static final String PREVIEW_ARENA_NAME = "Arena";

    /* ------------------------------------------------------------- scheduler */

    private static final java.util.List<Scheduled> SCHEDULED =
            new java.util.ArrayList<>();

    /**
     * One pending task: the owning player's id, ticks still to wait, and the action. Records are
     * immutable, so tick replaces each surviving entry with a decremented copy.
     */
    private record Scheduled(java.util.UUID playerId, int ticksLeft, Runnable task) {}

    /**
     * A delay of zero or less runs the task at once on the caller's thread instead of queuing it;
     * a delay of N runs it on the Nth following tick call.
     */
    private static void schedule(ServerPlayer sp, int delayTicks, Runnable r) {
        if (delayTicks <= 0) {
            r.run();
            return;
        }
        SCHEDULED.add(new Scheduled(sp.getUUID(), delayTicks, r));
    }

    public static void tick(net.minecraft.server.MinecraftServer server) {
        // Skips building a new list when nothing is pending.
        if (SCHEDULED.isEmpty()) return;
        java.util.List<Scheduled> next = new java.util.ArrayList<>(SCHEDULED.size());
        for (Scheduled s : SCHEDULED) {
            ServerPlayer sp = server.getPlayerList().getPlayer(s.playerId());
            // A task whose player logged out or has no connection is discarded: it is neither run
            // nor carried into next.
            if (sp == null || sp.isRemoved() || sp.connection == null) continue;
            // Example: queued with 3, the entry goes 3 → 2 → 1 → 0 over three tick calls and runs
            // on the third.
            int remaining = s.ticksLeft() - 1;
            if (remaining <= 0) {
                // A throwing task is logged so the rest of this pass still runs.
                try {
                    s.task().run();
                } catch (Throwable t) {
                    ModNetworking.LOGGER.error("[ScreenCommands] Scheduled task threw", t);
                }
            } else {
                next.add(new Scheduled(s.playerId(), remaining, s.task()));
            }
        }
        // Swapping in next drops both the tasks that ran and the discarded ones in one step.
        SCHEDULED.clear();
        SCHEDULED.addAll(next);
    }

    /* ------------------------------------------------------------- registration */

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Both "view part <part>" and "view flow" take an optional bufferTicks that defaults to 0;
        // part is limited to 1–3 by its argument type, and the whole tree needs permission level
        // 2.
        d.register(
                Commands.literal("screen")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("view")
                                .then(Commands.literal("part")
                                        .then(Commands.argument("part", IntegerArgumentType.integer(1, 3))
                                                .executes(ctx -> runPart(
                                                        ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "part"),
                                                        0
                                                ))
                                                .then(Commands.argument("bufferTicks", IntegerArgumentType.integer(0))
                                                        .executes(ctx -> runPart(
                                                                ctx.getSource(),
                                                                IntegerArgumentType.getInteger(ctx, "part"),
                                                                IntegerArgumentType.getInteger(ctx, "bufferTicks")
                                                        ))
                                                )
                                        )
                                )
                                .then(Commands.literal("flow")
                                        .executes(ctx -> runFlow(ctx.getSource(), 0))
                                        .then(Commands.argument("bufferTicks", IntegerArgumentType.integer(0))
                                                .executes(ctx -> runFlow(
                                                        ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "bufferTicks")
                                                ))
                                        )
                                )
                        )
        );
    }

    /* ------------------------------------------------------------- actions */

    private static int runPart(CommandSourceStack src, int part, int bufferTicks) {
        // getPlayerOrException fails when the source is not a player, such as the server console;
        // its message is shown and 0 reports failure.
        ServerPlayer sp;
        try {
            sp = src.getPlayerOrException();
        } catch (CommandSyntaxException e) {
            src.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }

        // The same random session id goes into every payload of this preview.
        java.util.UUID sessionId = java.util.UUID.randomUUID();
        // Both sides of the preview use the executing player's own id and name.
        java.util.UUID leftId = sp.getUUID();
        String leftName = sp.getGameProfile().getName();
        java.util.UUID rightId = sp.getUUID();
        String rightName = sp.getGameProfile().getName();

        // Keeps the buffer at zero or more; the argument type already rejects negatives.
        int buffer = Math.max(0, bufferTicks);

        // No default branch: the argument only admits 1, 2 or 3.
        switch (part) {
            case 1 -> ModNetworking.sendToPlayer(sp,
                    new S2CBeginLoadingScreenPart1Payload(sessionId));
            case 2 -> ModNetworking.sendToPlayer(sp,
                    new S2COpenLoadingScreenPart2Payload(
                            sessionId, leftId, leftName, rightId, rightName));
            // Part 3 opens part 2 first, then sends part 3 after the buffer; with buffer 0
            // schedule runs it at once, so both go out in this call.
            case 3 -> {
                ModNetworking.sendToPlayer(sp,
                        new S2COpenLoadingScreenPart2Payload(
                                sessionId, leftId, leftName, rightId, rightName));
                schedule(sp, buffer, () ->
                        ModNetworking.sendToPlayer(sp,
                                new S2CBeginLoadingScreenPart3Payload(
                                        sessionId, PREVIEW_ARENA_NAME))
                );
            }
        }
        return 1;
    }

    private static int runFlow(CommandSourceStack src, int bufferTicks) {
        ServerPlayer sp;
        try {
            sp = src.getPlayerOrException();
        } catch (CommandSyntaxException e) {
            src.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }

        java.util.UUID sessionId = java.util.UUID.randomUUID();
        java.util.UUID leftId = sp.getUUID();
        String leftName = sp.getGameProfile().getName();
        java.util.UUID rightId = sp.getUUID();
        String rightName = sp.getGameProfile().getName();

        int buffer = Math.max(0, bufferTicks);

        // Both delays count from now, since both tasks are queued in this call. With buffer 10:
        // part 2 after 45 + 10 = 55 ticks, part 3 after 45 + 10 + 90 + 10 = 155, i.e. 100 ticks
        // after part 2; with buffer 0, 45 and 135.
        int delayPart2 = PART1_MIN_TICKS + buffer;
        int delayPart3 = PART1_MIN_TICKS + buffer + PART2_MIN_TICKS + buffer;

        // Part 1 goes out immediately; the later stages only arrive if tick keeps being called.
        ModNetworking.sendToPlayer(sp,
                new S2CBeginLoadingScreenPart1Payload(sessionId));

        schedule(sp, delayPart2, () ->
                ModNetworking.sendToPlayer(sp,
                        new S2COpenLoadingScreenPart2Payload(
                                sessionId, leftId, leftName, rightId, rightName))
        );

        schedule(sp, delayPart3, () ->
                ModNetworking.sendToPlayer(sp,
                        new S2CBeginLoadingScreenPart3Payload(
                                sessionId, PREVIEW_ARENA_NAME))
        );

        return 1;
    }
}
