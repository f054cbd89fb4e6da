/* Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.pipeline.RenderTarget (not served here): a framebuffer's size and ids, no GL behind them. */
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

public class RenderTarget {
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;
    public int frameBufferId = -1;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;

    public RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean clearError) {
        destroyBuffers();
        createBuffers(width, height, clearError);
    }

    public void destroyBuffers() {
        depthBufferId = -1;
        colorTextureId = -1;
        frameBufferId = -1;
    }

    public void createBuffers(int width, int height, boolean clearError) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.width = width;
        this.height = height;
        // Ids come from a counter in this stub; unlike Minecraft, no GL objects are created.
        this.frameBufferId = GlStateManager.genId();
        this.colorTextureId = GlStateManager.genId();
        if (useDepth) {
            this.depthBufferId = GlStateManager.genId();
        }
        checkStatus();
        clear(clearError);
        unbindRead();
    }

    /** A stand-in framebuffer is always complete. */
    public void checkStatus() {
    }

    /**
     * Nothing is cleared here, unlike Minecraft, which also clears through GL and unbinds.
     */
    public void clear(boolean clearError) {
        bindWrite(true);
    }

    public void unbindRead() {
    }

    public void bindWrite(boolean setViewport) {
        if (setViewport) {
            RenderSystem.viewport(0, 0, viewWidth, viewHeight);
        }
    }
}
