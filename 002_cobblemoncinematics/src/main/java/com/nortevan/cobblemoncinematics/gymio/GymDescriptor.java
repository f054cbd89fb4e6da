package com.nortevan.cobblemoncinematics.gymio;

import java.nio.file.Path;

/**
 * Immutable descriptor of a discovered gym on disk.
 */
public record GymDescriptor(
        String name,
        Path folder,
        Path nbtPath,
        Path configPath,
        int sizeX,
        int sizeY,
        int sizeZ,
        boolean includeEntities
) {}
