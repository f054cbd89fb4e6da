/*
 * Holds the process-wide platform implementation and a client flag. configure sets them, and
 * platform() and isClientEnvironment() read them. platform() throws until configure has run at
 * least once.
 */
package com.nortevan.cobblemoncinematics.platform;

public final class CobblemonCinematicServices {
    private static CobblemonCinematicPlatform platform;
    private static boolean clientEnvironment;

    private CobblemonCinematicServices() {
    }

    public static synchronized void configure(
            CobblemonCinematicPlatform platformImpl,
            boolean isClientEnvironment
    ) {
        if (platform == null) {
            platform = platformImpl;
        } else if (!platform.getClass().equals(platformImpl.getClass())) {
            // A repeat call with the same implementation class is accepted and keeps the first
            // instance, while a different class is rejected.
            throw new IllegalStateException("Platform already configured as " +
                    platform.getClass().getName() + ", cannot replace with " +
                    platformImpl.getClass().getName());
        }
        // The flag is sticky: once any call passes true, later calls passing false do not reset
        // it.
        clientEnvironment = clientEnvironment || isClientEnvironment;
    }

    public static CobblemonCinematicPlatform platform() {
        if (platform == null) {
            throw new IllegalStateException("Platform not configured");
        }
        return platform;
    }

    public static boolean isClientEnvironment() {
        return clientEnvironment;
    }
}
