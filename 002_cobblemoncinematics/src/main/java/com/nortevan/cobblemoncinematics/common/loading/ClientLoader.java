package com.nortevan.cobblemoncinematics.common.loading;

import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.loading.C2SFinishedLoading;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

/*
Essentially is the opposite of the server loader. But whilst the server loader
will wait for all clients to finish their loading task, the client will instead
wait for a condition to be true, then sends a message to the server that it has
finished.

The start loading function takes a UUID that identifies the task this client has
to finish. It will communicate that back to the server using C2SFinishedLoading
which contains the UUID as a string. Server will then find the Loading task with that UUID
and mark the player as finished.
 */
public class ClientLoader {
    private static final List<ClientLoadingTask> loadingTasks = new ArrayList<>();

    public static void startLoading(UUID taskId, Supplier<Boolean> condition) {
        loadingTasks.add(
                new ClientLoadingTask(
                        taskId,
                        condition
                )
        );
    }

    public static void tick() {
        for (ClientLoadingTask task : loadingTasks) {
            if (task.condition.get() && !task.isComplete) {
                task.isComplete = true;
                ModNetworking.sendToServer(new C2SFinishedLoading(
                        task.taskId.toString()
                ));
            }
        }
        loadingTasks.removeIf(task -> task.isComplete);
    }

    public static void clear() {
        loadingTasks.clear();
    }
}
