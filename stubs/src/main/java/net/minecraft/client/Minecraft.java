/* Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft (not served here): the client singleton with the fields and calls the mods use. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft instance = new Minecraft();

    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final Gui gui = new Gui();
    private final Window window = new Window(854, 480);
    private final ResourceManager resourceManager = new ReloadableResourceManager();
    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;

    private Minecraft() {
        window.setGuiScale(window.calculateScale(options.guiScale().get(), false));
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null && screen != this.screen) {
            ScreenEvents.remove(this.screen).invoker().onRemove(this.screen);
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: NeoForge's pre event, the screen, the level's clock and particles, then Fabric's end-of-tick callbacks and NeoForge's post event. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        if (level != null) {
            level.setGameTime(level.getGameTime() + 1);
            particleEngine.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    public final ParticleEngine particleEngine = new ParticleEngine(this);
    private final RenderTarget mainRenderTarget = new RenderTarget(true);
    private final SoundManager soundManager = new SoundManager();
    private final Map<ResourceLocation, TextureAtlas> textureAtlases = new HashMap<>();
    private Entity cameraEntity;
    private ClientPacketListener connection;
    private MinecraftServer singleplayerServer;

    public RenderTarget getMainRenderTarget() {
        if (mainRenderTarget.frameBufferId < 0) {
            mainRenderTarget.createBuffers(window.getWidth(), window.getHeight(), ON_OSX);
        }
        return mainRenderTarget;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return textureAtlases.computeIfAbsent(location, TextureAtlas::new)::getSprite;
    }

    /** The entity the view follows; the player when none was set. */
    public Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(Entity viewingEntity) {
        this.cameraEntity = viewingEntity;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** The stand-in host connects the client (null when it leaves). */
    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** The stand-in host hands the integrated server to the client when the world opens (null when it closes). */
    public void setSingleplayerServer(MinecraftServer server) {
        this.singleplayerServer = server;
    }

    /** Everything runs on the one game thread here, so the task runs now. */
    public void execute(Runnable task) {
        task.run();
    }

    /** The attack key: NeoForge's interaction event may cancel it; what the crosshair hits is then attacked by the host. */
    public boolean startAttack() {
        if (hitResult == null || player == null) {
            return false;
        }
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack, InteractionHand.MAIN_HAND);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            return false;
        }
        return hitResult.getType() != HitResult.Type.MISS;
    }

    /** Holding the attack key: block-breaking progress is the host's part. */
    public void continueAttack(boolean leftClick) {
    }
}
