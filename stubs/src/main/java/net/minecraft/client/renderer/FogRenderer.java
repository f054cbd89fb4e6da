/* Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.FogRenderer (not served here): fog colour and distances into RenderSystem, with NeoForge's fog events posted where NeoForge posts them. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Feeds fog to RenderSystem through NeoForge's events, more simply than Minecraft: setupColor
 * ignores its level, distance and boss arguments, and setupFog only hands the camera's fluid to
 * the event, with none of Minecraft's short fog in water, lava or powder snow or under blindness
 * or darkness.
 */
public class FogRenderer {
    /** Clear-sky fog colour (0xC0D8FF), the stand-in world having no biomes. */
    private static final float SKY_RED = 0.753F;
    private static final float SKY_GREEN = 0.847F;
    private static final float SKY_BLUE = 1.0F;

    private static float fogRed;
    private static float fogGreen;
    private static float fogBlue;

    public static void setupColor(Camera camera, float partialTick, ClientLevel level, int renderDistanceChunks, float bossColorModifier) {
        fogRed = SKY_RED;
        fogGreen = SKY_GREEN;
        fogBlue = SKY_BLUE;
        ViewportEvent.ComputeFogColor event = new ViewportEvent.ComputeFogColor(camera, partialTick, fogRed, fogGreen, fogBlue);
        NeoForge.EVENT_BUS.post(event);
        fogRed = event.getRed();
        fogGreen = event.getGreen();
        fogBlue = event.getBlue();
        RenderSystem.clearColor(fogRed, fogGreen, fogBlue, 0.0F);
    }

    public static void setupFog(Camera camera, FogMode fogMode, float farPlaneDistance, boolean shouldCreateFog, float partialTick) {
        FogType fogType = camera.getFluidInCamera();
        float start;
        float end;
        FogShape shape;
        if (fogMode == FogMode.FOG_SKY) {
            start = 0.0F;
            end = farPlaneDistance;
            shape = FogShape.CYLINDER;
        } else if (shouldCreateFog) {
            start = farPlaneDistance * 0.05F;
            end = Math.min(farPlaneDistance, 192.0F) * 0.5F;
            shape = FogShape.SPHERE;
        } else {
            float margin = Mth.clamp(farPlaneDistance / 10.0F, 4.0F, 64.0F);
            start = farPlaneDistance - margin;
            end = farPlaneDistance;
            shape = FogShape.CYLINDER;
        }
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(fogMode, fogType, camera, partialTick, start, end, shape);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            start = event.getNearPlaneDistance();
            end = event.getFarPlaneDistance();
            shape = event.getFogShape();
        }
        RenderSystem.setShaderFogStart(start);
        RenderSystem.setShaderFogEnd(end);
        RenderSystem.setShaderFogShape(shape);
    }

    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }
}
