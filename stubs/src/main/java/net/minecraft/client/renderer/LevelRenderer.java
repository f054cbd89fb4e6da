/* Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.LevelRenderer (not served here): one level frame as stages (fog, entities chosen for drawing, world-render events); nothing is drawn. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;

public class LevelRenderer {
    private static final int RENDER_DISTANCE_CHUNKS = 12;

    private final Minecraft minecraft;
    private final List<Entity> renderedEntities = new ArrayList<>();
    private final MultiBufferSource bufferSource = new MultiBufferSource() {
    };
    private ClientLevel level;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        renderedEntities.clear();
    }

    /** Every block is lit by the sky here (no light engine), so the packed light is full. */
    public static int getLightColor(Level level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }

    public void renderLevel(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        if (level == null) {
            return;
        }
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        float farPlane = RENDER_DISTANCE_CHUNKS * 16.0F;
        PoseStack poseStack = new PoseStack();
        poseStack.last().pose().mul(frustumMatrix);

        FogRenderer.setupColor(camera, partialTick, level, RENDER_DISTANCE_CHUNKS, 1.0F);
        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_SKY, farPlane, false, partialTick);
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, projectionMatrix, deltaTracker, camera);
        // shouldCreateFog is always false here, where Minecraft sets it for a level whose effects
        // report fog at the camera or while a boss calls for fog, so the thick-fog branch never
        // runs.
        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_TERRAIN, Math.max(farPlane, 32.0F), false, partialTick);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, poseStack, projectionMatrix, deltaTracker, camera);

        renderedEntities.clear();
        // Minecraft also skips entities outside the frustum or beyond render distance; no such
        // test is made here, so every entity passing the camera rules is listed.
        for (Entity entity : level.entitiesForRendering()) {
            if ((entity != camera.getEntity() || camera.isDetached()
                    || camera.getEntity() instanceof LivingEntity && ((LivingEntity) camera.getEntity()).isSleeping())
                    && (!(entity instanceof LocalPlayer) || camera.getEntity() == entity)) {
                renderedEntities.add(entity);
            }
        }
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, projectionMatrix, deltaTracker, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack, projectionMatrix, deltaTracker, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, projectionMatrix, deltaTracker, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, poseStack, projectionMatrix, deltaTracker, camera);

        WorldRenderEvents.LAST.invoker().onLast(new Context(level, poseStack, bufferSource, camera, deltaTracker, gameRenderer));
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, projectionMatrix, deltaTracker, camera);
    }

    /** The entities the last frame chose to draw. */
    public List<Entity> getRenderedEntities() {
        return renderedEntities;
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Matrix4f projectionMatrix, DeltaTracker deltaTracker, Camera camera) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, poseStack, projectionMatrix, deltaTracker, camera));
    }

    private record Context(ClientLevel world, PoseStack matrixStack, MultiBufferSource consumers, Camera camera, DeltaTracker tickCounter, GameRenderer gameRenderer) implements WorldRenderContext {
    }
}
