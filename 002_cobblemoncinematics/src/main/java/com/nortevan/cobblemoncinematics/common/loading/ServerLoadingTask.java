/*
 * One server loading job: each participant's UUID maps to whether they reported finished, starting
 * false. onComplete runs once no false remains, and hasRun marks the task for removal.
 */
package com.nortevan.cobblemoncinematics.common.loading;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ServerLoadingTask {
    public UUID taskId;
    public HashMap<UUID, Boolean> playerLoaded;
    public boolean hasRun;
    public Runnable onComplete;

    public ServerLoadingTask(List<UUID> players, UUID taskId, Runnable onComplete) {
        this.taskId = taskId;
        this.playerLoaded = new HashMap<>();
        this.hasRun = false;
        this.onComplete = onComplete;

        // With an empty player list the map holds no false value, so onComplete runs on the first
        // tick.
        for (UUID player : players) this.playerLoaded.put(player, false);
    }
}
