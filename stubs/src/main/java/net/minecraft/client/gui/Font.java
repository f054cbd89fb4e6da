/* Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Font (not served here): text measuring without glyphs. */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** The default font's advance for most glyphs: 5 pixels plus 1 of spacing. */
    private static final int GLYPH_ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * GLYPH_ADVANCE;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
