/* Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.StringWidget (not served here): a line of text, aligned in its box. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class StringWidget extends AbstractWidget {
    private final Font font;
    private float alignX = 0.5F;
    private int color = 0xFFFFFF;

    public StringWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
        this.font = font;
        this.active = false;
    }

    public StringWidget alignCenter() {
        alignX = 0.5F;
        return this;
    }

    public StringWidget setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * Unlike Minecraft, text wider than the box keeps its full length instead of being cut to an
     * ellipsis.
     */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int textX = getX() + Math.round(alignX * (width - font.width(getMessage().getString())));
        guiGraphics.drawString(font, getMessage(), textX, getY() + (height - font.lineHeight) / 2, color, true);
    }
}
