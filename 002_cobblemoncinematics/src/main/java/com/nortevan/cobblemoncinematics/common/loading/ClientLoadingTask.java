/*
 * One client loading job: the id to report back, the condition polled each tick, and whether it
 * was already reported.
 */
package com.nortevan.cobblemoncinematics.common.loading;

import java.util.UUID;
import java.util.function.Supplier;

public class ClientLoadingTask {
    public UUID taskId;
    public Supplier<Boolean> condition;
    public boolean isComplete;

    public ClientLoadingTask(UUID taskId, Supplier<Boolean> condition) {
        this.taskId = taskId;
        this.condition = condition;
        this.isComplete = false;
    }
}
