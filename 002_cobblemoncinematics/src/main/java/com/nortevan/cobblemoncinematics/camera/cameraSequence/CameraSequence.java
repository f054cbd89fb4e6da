/*
 * Tracks one cinematic camera path: the movement now playing, whether the path is still live, and
 * which players watch it. watch points a player's view at the current camera entity and sends
 * split-screen and weather state. end kills the camera entities and gives each watching player
 * their own view back. generateNextCamera supplies the next movement to play, and subclasses
 * override it.
 */
package com.nortevan.cobblemoncinematics.camera.cameraSequence;

import com.nortevan.cobblemoncinematics.camera.cameraMovement.CameraMovementBase;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.RotationalMovement;
import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.camera.S2CSplitScreenPayload;
import com.nortevan.cobblemoncinematics.network.payload.camera.S2CToggleWatchingPayload;
import com.nortevan.cobblemoncinematics.platform.CobblemonCinematicServices;
import com.nortevan.cobblemoncinematics.weather.BattleWeatherManager;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * Handles sequencing Cinematic Camera movements, essentially "Camera Paths"
 */
public class CameraSequence {
    //Unique ID
    public UUID id;

    /**
     * May be null, for example when a subclass starts without an initial camera; every method here
     * checks this before use, except generateNextCamera.
     */
    public CameraMovementBase currentCamera;

    /**
     * Cleared by end, which is what makes a second end call do nothing.
     */
    public boolean active = true;

    //Players currently watching a battle
    public final HashMap<UUID, Boolean> watchers = new HashMap<>();

    public CameraSequence(UUID id, CameraMovementBase initialCamera){
        this.id = id;

        this.currentCamera = initialCamera;
    }

    /**
     * Stops and discards this camera
     */
    public void end(){
        if(!this.active) return;

        // Set before any cleanup, so re-entrant or repeated calls return at the check above.
        this.active = false;

        //Remove the camera entities if any were spawned
        if(this.currentCamera != null && this.currentCamera.camera != null) this.currentCamera.camera.kill();
        if(this.currentCamera != null && this.currentCamera.secondCamera != null) this.currentCamera.secondCamera.kill();

        // Read before watchers are notified, so only players who were in split screen get the
        // split-screen off message.
        boolean wasSplitScreen = (this.currentCamera != null && this.currentCamera.isSplitScreen);
        //Return all watching players back to their position
        watchers.forEach((playerUuid, watching) -> {
            if(watching){
                ServerPlayer player = CobblemonCinematicServices.platform().getPlayer(playerUuid);
                if(player != null){
                    // Setting the camera to the player entity itself restores their normal
                    // first-person view.
                    player.connection.send(new ClientboundSetCameraPacket(player));
                    ModNetworking.sendToPlayer(player, new S2CToggleWatchingPayload(false));
                    if (wasSplitScreen) {
                        ModNetworking.sendToPlayer(player, new S2CSplitScreenPayload(false, -1, -1));
                    }
                }
            }
        });
    }

    /**
     * Makes the given player watch this camera
     */
    public void watch(UUID playerUuid){
        // Registered before the online check, so an offline id is added and then removed again.
        this.watchers.put(playerUuid, true);

        ServerPlayer player = CobblemonCinematicServices.platform().getPlayer(playerUuid);
        if(player == null){
            this.watchers.remove(playerUuid);
            return;
        }
        // With no camera entity yet, the player stays registered as a watcher but receives nothing
        // now.
        if(this.currentCamera != null && this.currentCamera.camera != null){
            player.connection.send(new ClientboundSetCameraPacket(this.currentCamera.camera));
            ModNetworking.sendToPlayer(player, new S2CToggleWatchingPayload(true));
            if (this.currentCamera.isSplitScreen) {
                if (this.currentCamera.camera == null || this.currentCamera.secondCamera == null) return;

                int leftId  = this.currentCamera.camera.getId();
                int rightId = this.currentCamera.secondCamera.getId();

                ModNetworking.sendToPlayer(player, new S2CSplitScreenPayload(true, leftId, rightId));
            }
            // Only battle sequences carry weather state, keyed by this sequence's id.
            if (this instanceof BattleCameraSequence) {
                BattleWeatherManager.syncCurrentWeatherToPlayer(this.id, player);
            }
            return;
        }
    }

    /**
     * Creates the next camera movement to play
     */
    public CameraMovementBase generateNextCamera(){

        // Orbits the current center at radius 10 and height 5 for the same duration; needs a
        // current camera with a spawned entity.
        return new RotationalMovement(currentCamera.camera.level(), currentCamera.center, 10, 5, currentCamera.maxTicks);
    }

    /**
     * Stops split screen for all watchers
     */
    public void stopSplitScreen(){
        // Only tells clients to leave split screen; the current camera's split flag is left
        // unchanged.
        if(this.currentCamera == null || !this.currentCamera.isSplitScreen) return;

        for(var entry : this.watchers.entrySet()){
            if(!entry.getValue()) continue;
            UUID playerUuid = entry.getKey();
            ServerPlayer player = CobblemonCinematicServices.platform().getPlayer(playerUuid);
            if(player == null) continue;

            ModNetworking.sendToPlayer(player, new S2CSplitScreenPayload(false, -1, -1));
        }
    }

}
