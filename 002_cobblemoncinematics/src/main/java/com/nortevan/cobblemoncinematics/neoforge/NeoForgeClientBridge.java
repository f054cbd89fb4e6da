/*
 * Client-only static subscriber that lets the cinematic camera drive vanilla client behaviour.
 * Each client post-tick advances the loader, the weather manager and the camera events in that
 * order. Viewport events let the camera override the field of view and the view angles.
 * Interaction events let it block attack input while a cinematic is active.
 */
package com.nortevan.cobblemoncinematics.neoforge;

import com.nortevan.cobblemoncinematics.camera.CameraClientEvents;
import com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager;
import com.nortevan.cobblemoncinematics.common.loading.ClientLoader;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT)
public final class NeoForgeClientBridge {

    /**
     * Holds only static handlers and is never instantiated.
     */
    private NeoForgeClientBridge() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ClientLoader.tick();
        ClientWeatherManager.tick();
        CameraClientEvents.tick();
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        // A null result means no override, so the FOV computed by vanilla is left unchanged.
        Double forcedFov = CameraClientEvents.forcedFov();
        if (forcedFov != null) {
            event.setFOV(forcedFov);
        }
    }

    @SubscribeEvent
    public static void onInteractionKeyTriggered(InputEvent.InteractionKeyMappingTriggered event) {
        // Only attack key presses are considered; use and pick-block inputs always pass through.
        if (!event.isAttack()) {
            return;
        }
        if (CameraClientEvents.shouldCancelAttackInteraction()) {
            // Disabling the swing as well as cancelling keeps the arm animation from playing even
            // though the attack is blocked.
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // Yaw and pitch are always written back, so computeCameraAngles must return the incoming
        // values when it has no override.
        CameraClientEvents.CameraAngles angles =
            CameraClientEvents.computeCameraAngles(event.getYaw(), event.getPitch());
        event.setYaw(angles.yaw());
        event.setPitch(angles.pitch());
    }
}
