/*
 * Static client-side store for the gym list and server settings. set() replaces all fields
 * together and clear() puts back the same defaults the fields start with. The fields are volatile,
 * so a thread reading them sees the latest values written.
 */
package com.nortevan.cobblemoncinematics.client;

import com.nortevan.cobblemoncinematics.gymio.GymDescriptor;

import java.util.Collections;
import java.util.List;

public final class ClientGymListCache {

    private ClientGymListCache() { }

    private static volatile List<GymDescriptor> gyms = List.of();

    private static volatile String serverDefaultGym = "arena";

    private static volatile boolean serverAllowsPlayerSelection = true;

    private static volatile boolean canEditServerSettings = false;

    private static volatile boolean singleplayer = false;

    public static void set(final List<GymDescriptor> list,
                           final String serverDefaultGym,
                           final boolean serverAllowsPlayerSelection,
                           final boolean canEditServerSettings,
                           final boolean singleplayer) {
        // A null list becomes empty. Otherwise List.copyOf takes an immutable snapshot, so later
        // changes to the caller's list do not show here; it throws on null elements.
        gyms = list == null ? List.of() : List.copyOf(list);
        // A null or blank default gym falls back to "arena", the same value the field and clear()
        // use.
        ClientGymListCache.serverDefaultGym = (serverDefaultGym == null || serverDefaultGym.isBlank())
                ? "arena" : serverDefaultGym;
        ClientGymListCache.serverAllowsPlayerSelection = serverAllowsPlayerSelection;
        ClientGymListCache.canEditServerSettings = canEditServerSettings;
        ClientGymListCache.singleplayer = singleplayer;
    }

    public static List<GymDescriptor> get() {
        return gyms;
    }

    /**
     * The view wraps whichever list is current at call time. A later set() swaps the field, so an
     * old view keeps showing the old snapshot.
     */
    public static List<GymDescriptor> getUnmodifiable() {
        return Collections.unmodifiableList(gyms);
    }

    public static String serverDefaultGym() {
        return serverDefaultGym;
    }


    /**
     * In singleplayer the player may always choose, whatever the server flag says.
     */
    public static boolean playerSelectionAllowed() {
        if (singleplayer) return true;
        return serverAllowsPlayerSelection;
    }

    public static boolean serverAllowsPlayerSelection() {
        return serverAllowsPlayerSelection;
    }

    public static boolean canEditServerSettings() {
        return canEditServerSettings;
    }

    public static boolean singleplayer() {
        return singleplayer;
    }

    public static void clear() {
        gyms = List.of();
        serverDefaultGym = "arena";
        serverAllowsPlayerSelection = true;
        canEditServerSettings = false;
        singleplayer = false;
    }
}
