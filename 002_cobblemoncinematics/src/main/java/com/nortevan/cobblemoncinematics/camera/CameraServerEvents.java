/*
 * Reacts to Cobblemon battle starts by finding which battle players want a camera for that kind of
 * battle, then schedules creation of a battle camera sequence that marks each of them as a watcher
 * by UUID.
 */
package com.nortevan.cobblemoncinematics.camera;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.mojang.logging.LogUtils;
import com.nortevan.cobblemoncinematics.camera.cameraSequence.BattleCameraSequence;
import com.nortevan.cobblemoncinematics.common.DelayedTaskHandler;
import com.nortevan.cobblemoncinematics.preferences.BattleKind;
import com.nortevan.cobblemoncinematics.preferences.ServerPreferenceStore;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public class CameraServerEvents {

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Nothing is subscribed until this method is called.
     */
    public static void registerEvents(){
        //BATTLE
        CobblemonEvents.BATTLE_STARTED_POST.subscribe(Priority.NORMAL,CameraServerEvents::onBattleStarted);
    }

    public static void onBattleStarted(BattleStartedEvent.Post event) {
        LOGGER.info("BATTLE STARTED");
        BattleKind battleKind = BattleKind.fromBattle(event.getBattle());
        List<ServerPlayer> players = event.getBattle().getPlayers();
        List<ServerPlayer> watchers =
            ServerPreferenceStore.filterCameraWatchers(players, battleKind);
        // No camera sequence is created when none of the players opts in.
        if (watchers.isEmpty()) return;

        // The watcher list is fixed before scheduling, and the sequence is built in a delayed task
        // with a delay of 0 rather than inside the event handler.
        DelayedTaskHandler.register(0, () -> {
            BattleCameraSequence sequence = CameraEngine.createBattleCamera(event.getBattle());
            for (ServerPlayer player : watchers) {
                sequence.watchers.put(player.getUUID(), true);
            }
        });
    }
}
