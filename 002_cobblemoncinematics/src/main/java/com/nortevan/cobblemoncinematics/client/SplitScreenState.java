/*
 * Holds static client-side split-screen state: whether it is on, the entity ids for the left and
 * right halves, and the current render pass with its viewport rectangle. setSplitScreen switches
 * the mode, beginPass and endPass bracket the drawing of one half, and the getters expose that
 * rectangle. Entities are looked up by id only when requested.
 */
package com.nortevan.cobblemoncinematics.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public final class SplitScreenState {

    public enum Pass {
        NONE,
        LEFT,
        RIGHT
    }

    private static boolean active = false;
    private static int leftEntityId = -1;
    private static int rightEntityId = -1;
    private static Pass renderPass = Pass.NONE;

    private static int renderX = 0;
    private static int renderY = 0;
    private static int renderWidth = 0;
    private static int renderHeight = 0;

    private SplitScreenState() {
    }

    /**
     * Disabling also ends any pass and zeroes the rectangle; enabling leaves the current pass as
     * it is.
     */
    public static void setSplitScreen(boolean enabled, int leftId, int rightId) {
        active = enabled;
        leftEntityId = leftId;
        rightEntityId = rightId;
        if (!enabled) {
            endPass();
        }
    }

    public static void clear() {
        setSplitScreen(false, -1, -1);
    }

    public static boolean isActive() {
        return active;
    }

    public static void beginPass(Pass pass, int x, int y, int width, int height) {
        renderPass = pass;
        renderX = x;
        renderY = y;
        renderWidth = width;
        renderHeight = height;
    }

    public static void endPass() {
        renderPass = Pass.NONE;
        renderX = 0;
        renderY = 0;
        renderWidth = 0;
        renderHeight = 0;
    }

    public static boolean isRenderPassActive() {
        // beginPass with NONE leaves this false even though the rectangle is stored.
        return renderPass != Pass.NONE;
    }

    public static int getRenderWidth() {
        return renderWidth;
    }

    public static int getRenderHeight() {
        return renderHeight;
    }

    public static int getRenderX() {
        return renderX;
    }

    public static int getRenderY() {
        return renderY;
    }

    public static Entity resolveLeftEntity(ClientLevel level) {
        return resolveEntity(level, leftEntityId);
    }

    public static Entity resolveRightEntity(ClientLevel level) {
        return resolveEntity(level, rightEntityId);
    }

    private static Entity resolveEntity(ClientLevel level, int entityId) {
        // Yields null when the mode is off, there is no level, or the id is negative (-1 marks
        // unset); otherwise returns whatever the level finds for that id.
        if (!active || level == null || entityId < 0) {
            return null;
        }
        return level.getEntity(entityId);
    }
}
