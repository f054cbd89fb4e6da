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

    /** One client tick: the level's clock advances, then Fabric's end-of-tick callbacks run. */
    public void tick() {
        if (level != null) {
            level.setGameTime(level.getGameTime() + 1);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
