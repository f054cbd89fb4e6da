/*
 * Tracks the client's battle weather effects in two concurrent maps keyed by battle id: running
 * effects and effects winding down after being ended or replaced. Server packets and local weather
 * changes start, replace or end effects. Ending an effect moves it into the winding-down map
 * instead of dropping it, and ending snow also starts melting. tick advances both maps, disposes
 * winding-down effects once they report completion, and passes the running ones to
 * SnowAccumulationManager. While weather rendering is off in preferences or no level is loaded,
 * everything is disposed at once.
 */
package com.nortevan.cobblemoncinematics.client.weather;

import com.nortevan.cobblemoncinematics.client.ClientPreferences;
import com.nortevan.cobblemoncinematics.network.payload.weather.S2CWeatherChangePayload;
import com.nortevan.cobblemoncinematics.weather.WeatherType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public class ClientWeatherManager {

    private static final ConcurrentHashMap<UUID, WeatherEffectInstance> activeEffects = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, WeatherEffectInstance> windingDown = new ConcurrentHashMap<>();

    /**
     * Single key shared by every locally started effect, so each local change replaces the last
     * and at most one local effect runs.
     */
    private static final UUID LOCAL_WEATHER_ID = new UUID(0L, 0L);
    private static final double LOCAL_WEATHER_RADIUS = 8.0;


    public static void onWeatherChangePacket(S2CWeatherChangePayload payload) {
        // With weather rendering off, a packet only ends any effect for its battle.
        if (!ClientPreferences.getEffectivePreferences().renderWeather()) {
            removeEffect(payload.battleId());
            return;
        }
        WeatherType type = WeatherType.fromId(payload.weatherTypeId());
        if (type == WeatherType.NONE) {
            transitionOut(payload.battleId());
            return;
        }
        // the server's resyncs repeat the weather already shown: it keeps running instead of ramping in again
        WeatherEffectInstance current = activeEffects.get(payload.battleId());
        Vec3 center = new Vec3(payload.centerX(), payload.centerY(), payload.centerZ());
        // The center is compared with Vec3.equals and the radius exactly; a packet that differs
        // only in direction counts as a repeat and is ignored.
        if (current != null && current.getType() == type && current.getEffect().getCenter().equals(center)
                && current.getEffect().getRadius() == payload.radius()) {
            return;
        }

        replaceEffect(payload.battleId(), type,
                center,
                payload.radius(),
                payload.directionX(),
                payload.directionZ());
    }

    public static void removeEffect(UUID battleId) {
        transitionOut(battleId);
    }

    /**
     * Disposes everything in both maps at once with no wind-down, then clears snow accumulation
     * immediately.
     */
    public static void clearAll() {
        activeEffects.values().forEach(WeatherEffectInstance::dispose);
        activeEffects.clear();
        windingDown.values().forEach(WeatherEffectInstance::dispose);
        windingDown.clear();
        SnowAccumulationManager.clearImmediate();
    }

    public static ConcurrentHashMap<UUID, WeatherEffectInstance> getActiveEffects() {
        return activeEffects;
    }

    /**
     * A new list on each call, running effects first, so the renderer iterates a copy while the
     * maps may change.
     */
    public static Collection<WeatherEffectInstance> getVisibleEffectsSnapshot() {
        List<WeatherEffectInstance> visible = new ArrayList<>(activeEffects.size() + windingDown.size());
        visible.addAll(activeEffects.values());
        visible.addAll(windingDown.values());
        return visible;
    }

    public static void handleLocalWeatherChange(String weatherName, Vec3 position) {
        if (!ClientPreferences.getEffectivePreferences().renderWeather()) return;
        WeatherType type = WeatherType.fromShowdown(weatherName);
        if (type == WeatherType.NONE) {
            transitionOut(LOCAL_WEATHER_ID);
        } else {
            // Local effects use a fixed radius of 8 around the given position and a direction
            // along +X.
            replaceEffect(LOCAL_WEATHER_ID, type, position, LOCAL_WEATHER_RADIUS, 1.0, 0.0);
        }
    }

    private static void transitionOut(UUID battleId) {
        // Nothing happens when no running effect has this id. An older effect still winding down
        // under the same id is disposed and replaced, so each id has at most one winding-down
        // effect.
        WeatherEffectInstance removed = activeEffects.remove(battleId);
        if (removed != null) {
            if (removed.getType() == WeatherType.SNOW) {
                SnowAccumulationManager.beginMelting(battleId);
            }
            removed.beginWindDown();
            WeatherEffectInstance prev = windingDown.put(battleId, removed);
            if (prev != null) {
                prev.dispose();
            }
        }
    }

    private static void replaceEffect(UUID battleId, WeatherType type, Vec3 center,
                                       double radius, double directionX, double directionZ) {
        // Ending the old effect first lets it fade while the new one for the same id starts.
        transitionOut(battleId);
        activeEffects.put(battleId, new WeatherEffectInstance(
                battleId, type, center, radius, directionX, directionZ));
    }

    public static void tick() {
        if (!ClientPreferences.getEffectivePreferences().renderWeather()) {
            // When nothing is tracked only snow needs clearing; otherwise clearAll disposes every
            // effect as well.
            if (activeEffects.isEmpty() && windingDown.isEmpty()) SnowAccumulationManager.clearImmediate();
            else clearAll();
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            if (activeEffects.isEmpty() && windingDown.isEmpty()) SnowAccumulationManager.clearImmediate();
            else clearAll();
            return;
        }

        activeEffects.values().forEach(inst -> inst.tick(level));

        // Finished ids are collected and removed after the forEach instead of inside it.
        List<UUID> completedWindDown = new ArrayList<>();
        windingDown.forEach((id, inst) -> {
            inst.tick(level);
            if (inst.isWindDownComplete()) {
                inst.dispose();
                completedWindDown.add(id);
            }
        });
        completedWindDown.forEach(windingDown::remove);
        // Only running effects are passed on, not winding-down ones.
        SnowAccumulationManager.tick(level, activeEffects.values());
    }
}
