/* Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.Window (not served here): window size and GUI scale, no real window. */
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;
    private double guiScale;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        setGuiScale(1.0);
    }

    /** Largest scale up to guiScale (0 = auto) that keeps at least 320 x 240 scaled pixels, as Minecraft picks it. */
    public int calculateScale(int guiScale, boolean forceUnicode) {
        int scale = 1;
        while (scale != guiScale && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        if (forceUnicode && scale % 2 != 0) {
            scale++;
        }
        return scale;
    }

    public void setGuiScale(double scale) {
        guiScale = scale;
        int w = (int) (width / scale);
        guiScaledWidth = width / scale > w ? w + 1 : w;
        int h = (int) (height / scale);
        guiScaledHeight = height / scale > h ? h + 1 : h;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    /** The framebuffer width, the window's own size here. */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
