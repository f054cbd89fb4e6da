/*
 * Keeps one shared list of countdown tasks. register appends a task; each tick call decrements
 * every task, moves those at zero or below out of the list, then runs them after the scan, so a
 * task that registers another doesn't alter the list mid-iteration. Both methods lock the list,
 * and a failing task is logged while the rest still run.
 */
package com.nortevan.cobblemoncinematics.common;

import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DelayedTaskHandler {

    private static final List<DelayedTask> tasks = Collections.synchronizedList(new LinkedList<>());

    public static void tick() {
        synchronized (tasks) {
            // Safely remove finished tasks
            Iterator<DelayedTask> iterator = tasks.iterator();
            List<DelayedTask> toRun = new LinkedList<>();
            while (iterator.hasNext()) {
                try {
                    DelayedTask delayedTask = iterator.next();
                    // Counting down before the check means delays of 1, 0 or less all run on the
                    // next tick call, never during register.
                    delayedTask.ticks--;
                    if (delayedTask.ticks <= 0) {
                        toRun.add(delayedTask);
                        iterator.remove();
                    }
                } catch (ConcurrentModificationException e) {
                    // On this exception the remainder of the tick is skipped.
                    CobblemonCinematicCombat.LOGGER.info("Concurrent error caught in DelayedTaskHandler. Skipping tick");
                    return;
                }
            }

            for (DelayedTask task : toRun) {
                try {
                    task.task.run();
                } catch (Exception e) {
                    CobblemonCinematicCombat.LOGGER.error("Error executing delayed task", e);
                }
            }
        }
    }

    public static void register(int delayTicks, Runnable task) {
        synchronized (tasks) {
            tasks.add(new DelayedTask(delayTicks, task));
        }
    }

}
