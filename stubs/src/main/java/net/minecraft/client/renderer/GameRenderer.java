/* Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.GameRenderer (not served here): one frame (camera, FOV, level, post effect, HUD, screen); loadEffect public as NeoForge makes it; nothing is drawn. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger(GameRenderer.class);
    private static final float DEFAULT_FOV = 70.0F;
    private static final float DEPTH_FAR = 12 * 16 * 4.0F;
    private static final ShaderInstance POSITION_TEX_COLOR_SHADER = new ShaderInstance("position_tex_color");
    private static final ShaderInstance RENDERTYPE_CUTOUT_MIPPED_SHADER = new ShaderInstance("rendertype_cutout_mipped");

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    private PostChain postEffect;
    private boolean effectActive;
    private boolean renderHand = true;
    private double lastFov = DEFAULT_FOV;
    private GuiGraphics lastGuiGraphics = new GuiGraphics();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return POSITION_TEX_COLOR_SHADER;
    }

    public static ShaderInstance getRendertypeCutoutMippedShader() {
        return RENDERTYPE_CUTOUT_MIPPED_SHADER;
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        RenderSystem.replayQueue();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        boolean inWorld = renderLevel && minecraft.level != null;
        if (inWorld) {
            renderLevel(deltaTracker);
            if (postEffect != null && effectActive) {
                postEffect.process(deltaTracker.getGameTimeDeltaTicks());
            }
            minecraft.getMainRenderTarget().bindWrite(true);
        }
        GuiGraphics guiGraphics = new GuiGraphics();
        if (inWorld) {
            minecraft.gui.render(guiGraphics, deltaTracker);
        }
        if (minecraft.screen != null) {
            int mouseX = (int) (minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth());
            int mouseY = (int) (minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight());
            minecraft.screen.renderWithTooltip(guiGraphics, mouseX, mouseY, partialTick);
        }
        lastGuiGraphics = guiGraphics;
    }

    /** The HUD and screen texts of the last frame. */
    public GuiGraphics getLastGuiGraphics() {
        return lastGuiGraphics;
    }

    public void renderLevel(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        Entity viewer = minecraft.getCameraEntity() != null ? minecraft.getCameraEntity() : minecraft.player;
        if (viewer == null) {
            return;
        }
        // Both flags are false, so the camera is always first person and never mirrored; Minecraft
        // takes them from the camera-type option.
        mainCamera.setup(minecraft.level, viewer, false, false, partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(mainCamera, partialTick, mainCamera.getYRot(), mainCamera.getXRot(), 0.0F);
        NeoForge.EVENT_BUS.post(angles);
        // The roll a listener sets is not applied here, unlike NeoForge, which turns the view by
        // it.
        mainCamera.setAnglesInternal(angles.getYaw(), angles.getPitch());

        lastFov = getFov(mainCamera, partialTick, true);
        Matrix4f projection = getProjectionMatrix(lastFov);
        RenderSystem.viewport(0, 0, minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight());
        Matrix4f modelView = new Matrix4f().rotation(new Quaternionf(mainCamera.rotation()).conjugate());
        minecraft.levelRenderer.renderLevel(deltaTracker, false, mainCamera, this, lightTexture, modelView, projection);
    }

    public Matrix4f getProjectionMatrix(double fov) {
        float aspect = (float) minecraft.getWindow().getWidth() / (float) minecraft.getWindow().getHeight();
        return new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05F, DEPTH_FAR);
    }

    /** The FOV of the frame: Minecraft's default 70, then NeoForge's ComputeFov. */
    private double getFov(Camera camera, float partialTick, boolean useFovSetting) {
        // useFovSetting reaches only the event; Minecraft, when it is true, starts from the FOV
        // option scaled by the player's FOV modifier and narrows it under water or lava before
        // posting ComputeFov.
        ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(camera, partialTick, DEFAULT_FOV, useFovSetting);
        NeoForge.EVENT_BUS.post(event);
        return event.getFOV();
    }

    /** The FOV used by the last level frame. */
    public double getLastFov() {
        return lastFov;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public LightTexture lightTexture() {
        return lightTexture;
    }

    public void setRenderHand(boolean renderHand) {
        this.renderHand = renderHand;
    }

    public boolean isRenderHand() {
        return renderHand;
    }

    public PostChain currentEffect() {
        return postEffect;
    }

    /** Loads a post effect from its JSON (assets/namespace/path on the class path); a missing one is logged and none is active. */
    public void loadEffect(ResourceLocation resourceLocation) {
        if (postEffect != null) {
            shutdownEffect();
        }
        String path = "assets/" + resourceLocation.getNamespace() + "/" + resourceLocation.getPath();
        // Only the file's presence is checked; its JSON is not parsed, so a malformed effect still
        // becomes active, where Minecraft's failed load logs and leaves none active.
        if (GameRenderer.class.getClassLoader().getResource(path) == null) {
            LOGGER.warn("Failed to load shader: {}", resourceLocation);
            effectActive = false;
            return;
        }
        postEffect = new PostChain(resourceLocation.toString());
        effectActive = true;
    }

    public void shutdownEffect() {
        postEffect = null;
        effectActive = false;
    }
}
