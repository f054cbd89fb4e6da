package com.nortevan.cobblemoncinematics.common.loading;

import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.loading.S2CLoadSurroundingArea;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/*
Waits until every participant's client has finished a loading task before
running the code given as onComplete.

This happens in these steps:
1. Server assigns a loading task to the list of participants and sends each of
them S2CLoadSurroundingArea with the task UUID.
2. Once a client has finished loading, it sends a message back to the server
with that task UUID.
3. Server receives the finished message, takes this ServerLoadingTask
and marks the participant as loaded.
4. Once all participants are marked as loaded the server runs onComplete on its
next tick.
 */
public class ServerLoader {
    private static final List<ServerLoadingTask> loadingTasks = new ArrayList<>();

    public static void startClientLoader(
            List<ServerPlayer> players,
            Runnable onComplete
    ) {
        UUID taskUUID = UUID.randomUUID();

        List<UUID> playerUUIDs = new ArrayList<>();
        for (ServerPlayer player : players) playerUUIDs.add(player.getUUID());
        loadingTasks.add(
                new ServerLoadingTask(
                        playerUUIDs,
                        taskUUID,
                        onComplete
                )
        );

        for (ServerPlayer player : players) {
            ModNetworking.sendToPlayer(
                    player,
                    new S2CLoadSurroundingArea(
                            taskUUID.toString()
                    )
            );
        }
    }

    public static void markTaskLoaded(UUID playerUUID, String taskUUID) {
        for (ServerLoadingTask task : loadingTasks) {
            if (task.taskId.toString().equals(taskUUID)) {
                task.playerLoaded.put(playerUUID, true);
                break;
            }
        }
    }

    public static void tick(MinecraftServer server) {
        // A participant who left can never report back: the task is dropped unrun
        loadingTasks.removeIf(task -> task.playerLoaded.keySet().stream().anyMatch(id -> server.getPlayerList().getPlayer(id) == null));
        for (ServerLoadingTask task : loadingTasks) {
            if (!task.playerLoaded.containsValue(false)) {
                task.onComplete.run();
                task.hasRun = true;
            }
        }
        // Cleanup which should maybe be dependent on an interval
        loadingTasks.removeIf(task -> task.hasRun);
    }
}
