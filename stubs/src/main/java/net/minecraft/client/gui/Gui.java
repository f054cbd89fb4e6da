/* Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Gui (not served here): the HUD's action-bar message and chat. */
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessageString;

    public void setOverlayMessage(Component component, boolean animateColor) {
        overlayMessageString = component;
    }

    /** The action-bar message last set (read by the stand-in host's console). */
    public Component getOverlayMessage() {
        return overlayMessageString;
    }

    public ChatComponent getChat() {
        return chat;
    }

    private final List<String> drawnLayers = new ArrayList<>();

    /** One HUD frame: crosshair, hotbar and decorations, then Fabric's HUD callback and NeoForge's RenderGuiEvent. */
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        drawnLayers.clear();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(guiGraphics, deltaTracker));
        renderCrosshair(guiGraphics, deltaTracker);
        renderHotbarAndDecorations(guiGraphics, deltaTracker);
        if (overlayMessageString != null) {
            Minecraft minecraft = Minecraft.getInstance();
            guiGraphics.drawCenteredString(minecraft.font, overlayMessageString, minecraft.getWindow().getGuiScaledWidth() / 2,
                    minecraft.getWindow().getGuiScaledHeight() - 68, 0xFFFFFF);
        }
        HudRenderCallback.EVENT.invoker().onHudRender(guiGraphics, deltaTracker);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(guiGraphics, deltaTracker));
    }

    /** The vanilla HUD parts drawn in the last frame (crosshair, hotbar, experience bar). */
    public List<String> getDrawnLayers() {
        return drawnLayers;
    }

    private void renderCrosshair(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        drawnLayers.add("crosshair");
    }

    private void renderHotbarAndDecorations(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        renderItemHotbar(guiGraphics, deltaTracker);
        renderExperienceBar(guiGraphics, Minecraft.getInstance().getWindow().getGuiScaledWidth() / 2 - 91);
    }

    private void renderItemHotbar(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        drawnLayers.add("hotbar");
    }

    private void renderExperienceBar(GuiGraphics guiGraphics, int x) {
        drawnLayers.add("experience_bar");
    }
}
