/*
 * Holds a tick countdown and the action to run when it ends.
 */
package com.nortevan.cobblemoncinematics.common;

public class DelayedTask {
    int ticks;
    Runnable task;
    public DelayedTask(int ticks, Runnable task) {
        this.ticks = ticks;
        this.task = task;
    }
}
