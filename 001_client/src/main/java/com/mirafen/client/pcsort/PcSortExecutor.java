/*
 * Sends a list of PC operations to the server a few at a time, using static state shared by all
 * callers. start loads the queue and sets the running flag. tick must then be called every client
 * tick to send up to eight operations. finish or cancel clears the queue and the flag and posts
 * the final status.
 */
package com.mirafen.client.pcsort;

import com.mirafen.client.pcmenu.PcSortStatus;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.minecraft.class_310;

public final class PcSortExecutor {

    /**
     * For example, 20 operations take three ticks, sending 8, then 8, then 4.
     */
    private static final int OPERATIONS_PER_TICK = 8;

    private static final Queue<PcSortOperation> QUEUE = new ArrayDeque<>();

    private static boolean running = false;

    private static int totalOperations = 0;
    private static int sentOperations = 0;

    private static String runningMessage = "Sorting...";
    private static String completedMessage = "Completed";

    private PcSortExecutor() {
    }

    public static boolean isRunning() {
        return running;
    }

    public static void start(List<PcSortOperation> operations) {
        start(operations, "Sorting...", "Completed");
    }

    public static void start(List<PcSortOperation> operations, String runningText, String completedText) {
        if (running) {
            PcSortStatus.error("Already running");
            return;
        }

        if (operations == null || operations.isEmpty()) {
            PcSortStatus.completed();
            return;
        }

        QUEUE.clear();
        QUEUE.addAll(operations);

        running = true;
        totalOperations = operations.size();
        sentOperations = 0;

        // A null or blank text falls back to a default; the one-argument start passes "Sorting..."
        // and "Completed".
        runningMessage = runningText == null || runningText.isBlank() ? "Working..." : runningText;
        completedMessage = completedText == null || completedText.isBlank() ? "Completed" : completedText;

        PcSortStatus.info(runningMessage);
    }

    public static void tick(class_310 client) {
        if (!running) {
            return;
        }

        // If field_1755 is no longer a PCGUI, the operations still queued are dropped.
        if (!(client.field_1755 instanceof PCGUI)) {
            cancel("PC closed");
            return;
        }

        int sentThisTick = 0;

        while (sentThisTick < OPERATIONS_PER_TICK && !QUEUE.isEmpty()) {
            PcSortOperation operation = QUEUE.poll();

            if (operation == null) {
                continue;
            }

            // Any exception ends the run and drops the rest of the queue; operations already sent
            // stay sent.
            try {
                operation.sendToServer();
                sentOperations++;
                sentThisTick++;
            } catch (Exception error) {
                cancel("Action failed");
                return;
            }
        }

        // Checked after the loop, so finish runs in the same tick as the last send.
        if (QUEUE.isEmpty()) {
            finish();
        }
    }

    private static void finish() {
        running = false;
        QUEUE.clear();

        PcSortStatus.info(completedMessage);
    }

    private static void cancel(String reason) {
        running = false;
        QUEUE.clear();

        PcSortStatus.error(reason);
    }
}
