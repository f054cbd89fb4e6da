/* Stand-in for LWJGL's org.lwjgl.opengl.GL11 (needs a GL context, not served here): constants and no-op calls the mods make. */
package org.lwjgl.opengl;

public final class GL11 {
    public static final int GL_STENCIL_BUFFER_BIT = 0x400;
    public static final int GL_EQUAL = 0x202;
    public static final int GL_NOTEQUAL = 0x205;
    public static final int GL_ALWAYS = 0x207;
    public static final int GL_SCISSOR_TEST = 0xC11;
    public static final int GL_STENCIL_TEST = 0xB90;
    public static final int GL_KEEP = 0x1E00;
    public static final int GL_REPLACE = 0x1E01;

    private GL11() {
    }

    /**
     * These methods do nothing, unlike LWJGL, whose calls reach the OpenGL driver and need a
     * current context.
     */
    public static void glEnable(int cap) {
    }

    public static void glDisable(int cap) {
    }

    public static void glClear(int mask) {
    }

    public static void glClearStencil(int s) {
    }

    public static void glStencilFunc(int func, int ref, int mask) {
    }

    public static void glStencilMask(int mask) {
    }

    public static void glStencilOp(int sfail, int dpfail, int dppass) {
    }
}
