/* Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.systems.RenderSystem (not served here): render state the mods set, kept in fields. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;
import com.mojang.blaze3d.shaders.FogShape;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static boolean blend;

    private RenderSystem() {
    }

    /**
     * Unlike Minecraft, where blend and fog setters assert the render thread and throw elsewhere,
     * this stub's setters work from any thread.
     */
    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    /** Nothing is blended here; the function is the default one already. */
    public static void defaultBlendFunc() {
    }

    /**
     * The colour is stored at once from any thread; Minecraft queues it with recordRenderCall when
     * called off the render thread.
     */
    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    private static final Thread renderThread = Thread.currentThread();
    private static final Queue<RenderCall> recordingQueue = new ConcurrentLinkedQueue<>();
    private static final int[] viewport = new int[4];
    private static float shaderFogStart;
    private static float shaderFogEnd;
    private static FogShape shaderFogShape = FogShape.SPHERE;

    /**
     * Only compares with the thread that first loaded this class; Minecraft's also answers true
     * during its init phase.
     */
    public static boolean isOnRenderThreadOrInit() {
        return Thread.currentThread() == renderThread;
    }

    /** Queued work runs at the start of the next frame (replayQueue). */
    public static void recordRenderCall(RenderCall call) {
        recordingQueue.add(call);
    }

    public static void replayQueue() {
        RenderCall call;
        while ((call = recordingQueue.poll()) != null) {
            call.execute();
        }
    }

    public static void viewport(int x, int y, int width, int height) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }

    /** The viewport last set: x, y, width, height. */
    public static int[] getViewport() {
        return viewport;
    }

    // Nothing is drawn here: scissor, clear, masks, depth test, culling, shaders and textures set no state.
    public static void enableScissor(int x, int y, int width, int height) {
    }

    public static void disableScissor() {
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
    }

    public static void depthMask(boolean flag) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void setShader(Supplier<ShaderInstance> shaderSupplier) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    public static void setShaderFogStart(float start) {
        shaderFogStart = start;
    }

    public static void setShaderFogEnd(float end) {
        shaderFogEnd = end;
    }

    public static void setShaderFogShape(FogShape shape) {
        shaderFogShape = shape;
    }

    public static float getShaderFogStart() {
        return shaderFogStart;
    }

    public static float getShaderFogEnd() {
        return shaderFogEnd;
    }

    public static FogShape getShaderFogShape() {
        return shaderFogShape;
    }
}
