/*
 * Holds the camera settings the server last sent: the allowed battle camera angles, a zoom
 * distance multiplier, and the canEdit and useClientSettings flags. set replaces all four values
 * and clear restores the defaults. Before set runs, every angle is allowed and the zoom is
 * ServerPreferencesConfig's default.
 */
package com.nortevan.cobblemoncinematics.client;

import com.nortevan.cobblemoncinematics.ServerPreferencesConfig;
import com.nortevan.cobblemoncinematics.camera.BattleCameraAngle;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import net.minecraft.util.Mth;

public final class ClientServerCameraSettingsCache {

    /**
     * The set cannot be changed, so callers of allowedAngles cannot alter the cache.
     */
    private static volatile Set<BattleCameraAngle> allowedAngles = Set.copyOf(EnumSet.allOf(BattleCameraAngle.class));
    private static volatile double zoomDistanceMultiplier = ServerPreferencesConfig.DEFAULT_CAMERA_ZOOM_DISTANCE_MULTIPLIER;
    private static volatile boolean canEdit;
    private static volatile boolean useClientSettings;

    private ClientServerCameraSettingsCache() {
    }

    /**
     * Ids that BattleCameraAngle.fromId does not recognise are dropped quietly. A null collection
     * gives an empty set, not the all-angles default. The zoom value is clamped into the server
     * config's minimum to maximum range before it is stored.
     */
    public static void set(Collection<String> angleIds, double zoomMultiplier, boolean editable, boolean clientSettings) {
        EnumSet<BattleCameraAngle> parsed = EnumSet.noneOf(BattleCameraAngle.class);
        if (angleIds != null) {
            for (String id : angleIds) {
                BattleCameraAngle.fromId(id).ifPresent(parsed::add);
            }
        }
        allowedAngles = Set.copyOf(parsed);
        zoomDistanceMultiplier = Mth.clamp(zoomMultiplier, ServerPreferencesConfig.MIN_CAMERA_ZOOM_DISTANCE_MULTIPLIER, ServerPreferencesConfig.MAX_CAMERA_ZOOM_DISTANCE_MULTIPLIER);
        canEdit = editable;
        useClientSettings = clientSettings;
    }

    public static java.util.Set<BattleCameraAngle> allowedAngles() {
        return allowedAngles;
    }

    public static double zoomDistanceMultiplier() {
        return zoomDistanceMultiplier;
    }

    public static boolean canEdit() {
        return canEdit;
    }

    public static boolean useClientSettings() {
        return useClientSettings;
    }

    /**
     * Matches the field initialisers, so after a disconnect the cache looks as it did before any
     * server data arrived.
     */
    public static void clear() {
        allowedAngles = Set.copyOf(EnumSet.allOf(BattleCameraAngle.class));
        zoomDistanceMultiplier = ServerPreferencesConfig.DEFAULT_CAMERA_ZOOM_DISTANCE_MULTIPLIER;
        canEdit = false;
        useClientSettings = false;
    }
}
