/* Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.GuiGraphics (not served here): draws nothing, but records every text drawn (string, x, y). */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;
import com.mojang.blaze3d.systems.RenderSystem;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> texts = new ArrayList<>();

    /** A text as drawn, at its screen position (the pose applied). */
    public record DrawnText(String text, int x, int y) {
    }

    public List<DrawnText> texts() {
        return texts;
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void flush() {
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        String string = text.getString();
        Vector3f at = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        texts.add(new DrawnText(string, Math.round(at.x), Math.round(at.y)));
        return x + font.width(string) + (dropShadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text.getString()) / 2, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return text == null ? 0 : drawString(font, Component.literal(text), x, y, color, dropShadow);
    }

    /** The colour multiplier of what is drawn next. */
    public void setColor(float red, float green, float blue, float alpha) {
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    /** Clipping is not rebuilt: texts inside and outside the box are recorded alike. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        RenderSystem.enableScissor(minX, minY, maxX - minX, maxY - minY);
    }

    public void disableScissor() {
        RenderSystem.disableScissor();
    }
}
