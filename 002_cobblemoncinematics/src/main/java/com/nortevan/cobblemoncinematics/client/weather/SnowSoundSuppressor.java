/*
 * Listens for positioned level sounds on the client and cancels any snow-place sound within 1.5
 * blocks of a spot that SnowAccumulationManager reports as holding active snow; every other sound,
 * including a null one, plays as normal.
 */
package com.nortevan.cobblemoncinematics.client.weather;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;

@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT)
public final class SnowSoundSuppressor {

    private SnowSoundSuppressor() {}

    @SubscribeEvent
    public static void onPlayLevelSound(PlayLevelSoundEvent.AtPosition event) {
        if (event.getSound() == null || event.getSound().value() != SoundEvents.SNOW_PLACE) return;
        Vec3 pos = event.getPosition();
        if (SnowAccumulationManager.isActiveSnowAt(pos, 1.5)) {
            event.setCanceled(true);
        }
    }
}
