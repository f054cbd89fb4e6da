/*
 * Waits for a pasture to appear where a block was just placed, then tries to send the next waiting
 * pair to it. onPossibleBlockPlaced queues the position with a short wait. tick, driven by the
 * client, handles only the queue head: it rotates the head to the back while it waits or while no
 * pasture is found yet, and drops it once it is too old. When a pasture is found, the head is sent
 * through PastureQuickSendController, or a needs-help highlight records why it was not. Nothing
 * happens unless both PC pasture mode and PastureModeState are on, and turning either off empties
 * the queue.
 */
package com.mirafen.client.pasture;

import com.mirafen.client.pcmenu.PcFeatureModeState;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class PastureAutoPlaceController {

    /**
     * FIFO of placements still being checked. Only the head is touched each tick, so several
     * placements are served one after another.
     */
    private static final Queue<PendingPasture> PENDING = new ArrayDeque<>();

    private static final int WAIT_TICKS_AFTER_PLACE = 1;
    private static final int MAX_AGE_TICKS = 30;

    private PastureAutoPlaceController() {
    }

    public static void onPossibleBlockPlaced(class_2338 placedPos) {
        if (placedPos == null) {
            return;
        }

        if (!PcFeatureModeState.isPastureMode() || !PastureModeState.isEnabled()) {
            return;
        }

        PENDING.add(new PendingPasture(placedPos.method_10062(), WAIT_TICKS_AFTER_PLACE, 0));
    }

    public static void tick(class_310 client) {
        if (client == null || client.field_1687 == null || client.field_1724 == null) {
            PENDING.clear();
            return;
        }

        if (!PcFeatureModeState.isPastureMode() || !PastureModeState.isEnabled()) {
            PENDING.clear();
            return;
        }

        if (PENDING.isEmpty()) {
            return;
        }

        // While a quick send is running the whole queue is frozen, so entries neither count down
        // nor age.
        if (PastureQuickSendController.isBusy()) {
            return;
        }

        PendingPasture pending = PENDING.peek();

        if (pending == null) {
            return;
        }

        // Records are immutable, so the head is replaced at the back with one less wait tick and
        // one more age tick. Example: an entry added as wait 1, age 0 becomes wait 0, age 1 and is
        // checked on its next turn.
        if (pending.waitTicks() > 0) {
            PENDING.poll();

            PENDING.add(new PendingPasture(
                    pending.pos(),
                    pending.waitTicks() - 1,
                    pending.ageTicks() + 1
            ));

            return;
        }

        class_2338 pasturePos = findPastureBlockNear(client, pending.pos());

        // With a single queued entry, checks fall at ages 1, 3, …, 29, each followed by a one-tick
        // wait. The check at age 31 is the first to reach MAX_AGE_TICKS, so the entry is dropped
        // there.
        if (pasturePos == null) {
            if (pending.ageTicks() >= MAX_AGE_TICKS) {
                PENDING.poll();
                return;
            }

            PENDING.poll();

            PENDING.add(new PendingPasture(
                    pending.pos(),
                    1,
                    pending.ageTicks() + 1
            ));

            return;
        }

        // The entry is removed before any outcome, so a found pasture gets exactly one attempt
        // whichever branch follows.
        PENDING.poll();
        // The waiting-pair check comes first, so "No pair waiting" is reported even when auto
        // pasture is also off.
        if (PasturePairQueue.nextWaitingPair() == null) {
            PastureHighlightState.markNeedsHelp(
                    client.field_1687.method_27983(),
                    pasturePos,
                    "No pair waiting",
                    client.field_1687.method_8510()
            );
            return;
        }

        if (!PasturePairQueue.autoPastureEnabled()) {
            PastureHighlightState.markNeedsHelp(
                    client.field_1687.method_27983(),
                    pasturePos,
                    "Auto pasture off",
                    client.field_1687.method_8510()
            );
            return;
        }

        boolean started = PastureQuickSendController.sendNextWaitingPairToBlock(client, pasturePos);

        if (!started) {
            PastureHighlightState.markNeedsHelp(
                    client.field_1687.method_27983(),
                    pasturePos,
                    "Could not start",
                    client.field_1687.method_8510()
            );

            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("MiraFen: Auto pasture could not start."), true);
            }
        }
    }

    /**
     * Tries the placed position, then its method_10084 and method_10074 neighbours, and returns
     * the first pasture hit, normalized. Returns null when none of the three is a pasture.
     */
    private static class_2338 findPastureBlockNear(class_310 client, class_2338 center) {
        class_2338[] candidates = new class_2338[]{
                center,
                center.method_10084(),
                center.method_10074()
        };

        for (class_2338 pos : candidates) {
            if (isPastureBlock(client, pos)) {
                return normalizePasturePos(client, pos);
            }
        }

        return null;
    }

    /**
     * If the method_10074 neighbour is also a pasture, that one is returned, so either half of a
     * stacked pasture resolves to the same position.
     */
    private static class_2338 normalizePasturePos(class_310 client, class_2338 pos) {
        if (isPastureBlock(client, pos.method_10074())) {
            return pos.method_10074();
        }

        return pos;
    }

    /**
     * Any block whose class name or string form contains "pasture", ignoring case, counts as a
     * pasture; no specific block type is required.
     */
    private static boolean isPastureBlock(class_310 client, class_2338 pos) {
        if (client == null || client.field_1687 == null || pos == null) {
            return false;
        }

        class_2248 block = client.field_1687.method_8320(pos).method_26204();
        String className = block.getClass().getName().toLowerCase();
        String description = String.valueOf(block).toLowerCase();

        return className.contains("pasture") || description.contains("pasture");
    }

    private record PendingPasture(
            class_2338 pos,
            int waitTicks,
            int ageTicks
    ) {
    }
}
