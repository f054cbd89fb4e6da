/* Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.GlStateManager (not served here): no-op GL calls the mods make. */
package com.mojang.blaze3d.platform;

import java.nio.IntBuffer;

public final class GlStateManager {
    private static int nextId = 1;

    private GlStateManager() {
    }

    /** Hands out object ids as glGen* would, so buffers have distinct ids. */
    public static int genId() {
        return nextId++;
    }

    public static void _bindTexture(int texture) {
    }

    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, IntBuffer pixels) {
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
    }

    public static void _glFramebufferTexture2D(int target, int attachment, int texTarget, int texture, int level) {
    }
}
