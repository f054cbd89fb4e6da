/*
 * Effect chosen for the NONE weather type. It spawns nothing and keeps every base default, so its
 * flash, fog and rendering hooks stay neutral.
 */
package com.nortevan.cobblemoncinematics.client.weather.effects;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public class NullWeatherEffect extends BaseWeatherEffect {

    public NullWeatherEffect(Vec3 center, double radius, double directionX, double directionZ) {
        super(center, radius, directionX, directionZ);
    }

    @Override
    public void tick(ClientLevel level) {
        // No particles spawned.
    }
}
