/*
 * Caches the last selection stats pushed by the server: volume, non-air block count, entity count
 * and a truncated flag. It derives the selection's width, height and length locally from
 * ClientEditorState's min and max corners. The size on each axis counts both ends, so min x 3 and
 * max x 7 give 5, and equal corners give 1. If either corner is missing, the size is 0.
 */
package com.nortevan.cobblemoncinematics.client;

import com.nortevan.cobblemoncinematics.network.payload.editor.S2CSelectionStatsPayload;

import net.minecraft.core.BlockPos;

/**
 * Client-side cache of server-computed selection stats, updated from S2CSelectionStatsPayload.
 */
public final class ClientSelectionStats {

    private static long volume;
    private static int nonAirBlocks;
    private static int entities;
    private static boolean truncated;

    private ClientSelectionStats() {
    }

    /**
     * All four values are overwritten at once from the payload. Nothing is merged with earlier
     * values.
     */
    public static void apply(S2CSelectionStatsPayload p) {
        volume = p.volume();
        nonAirBlocks = p.nonAirBlocks();
        entities = p.entities();
        truncated = p.truncated();
    }

    /**
     * Returns to the same state as before any payload arrives. The session reset runs this on
     * disconnect.
     */
    public static void reset() {
        volume = 0;
        nonAirBlocks = 0;
        entities = 0;
        truncated = false;
    }

    public static long volume() {
        return volume;
    }

    public static int nonAirBlocks() {
        return nonAirBlocks;
    }

    public static int entities() {
        return entities;
    }

    public static boolean truncated() {
        return truncated;
    }

    public static int width() {
        return axisSize(ClientEditorState.min(), ClientEditorState.max(), Axis.X);
    }

    public static int height() {
        return axisSize(ClientEditorState.min(), ClientEditorState.max(), Axis.Y);
    }

    public static int length() {
        return axisSize(ClientEditorState.min(), ClientEditorState.max(), Axis.Z);
    }

    private enum Axis { X, Y, Z }

    private static int axisSize(BlockPos min, BlockPos max, Axis axis) {
        // A null corner means no selection yet, so every axis reports 0 instead of failing.
        if (min == null || max == null) return 0;
        return switch (axis) {
            case X -> max.getX() - min.getX() + 1;
            case Y -> max.getY() - min.getY() + 1;
            case Z -> max.getZ() - min.getZ() + 1;
        };
    }
}
