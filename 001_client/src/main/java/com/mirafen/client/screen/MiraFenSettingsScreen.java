/*
 * Draws a centred settings panel with three colour rows and three bottom buttons, and turns clicks
 * on those same rectangles into edits of the static fields in CustomSettings. Each row's GlowColor
 * is kept in a field here and copied into the matching int in CustomSettings on every click, so
 * this screen draws from its fields while the slot highlighter reads the ints. The layout numbers
 * appear twice, once in the draw methods and again in method_25402, and the two copies must stay
 * in step for clicks to land on what is drawn.
 */
package com.mirafen.client.screen;

import com.mirafen.client.settings.CustomSettings;
import com.mirafen.client.settings.CustomSettings.GlowColor;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class MiraFenSettingsScreen extends class_437 {

    private final class_437 parent;
    /**
     * Enum copies of the three stored colours; they supply each row's label and preview, while
     * CustomSettings holds the int that the highlighter reads.
     */
    private GlowColor perfectIvColor;
    private GlowColor shinyColor;
    private GlowColor shinyPerfectColor;
    /**
     * Panel geometry, set in method_25426 and read by every draw and hit test; it stays 0 until
     * that method runs.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    public MiraFenSettingsScreen(class_437 parent) {
        super(class_2561.method_43470("MiraFen"));
        this.parent = parent;
        // fromColor maps the stored int back to a GlowColor; an int matching no constant shows the
        // default here, while the stored int is left as it was until that row is clicked.
        this.perfectIvColor = GlowColor.fromColor(CustomSettings.PERFECT_IV_GLOW_COLOR, CustomSettings.DEFAULT_PERFECT_IV_COLOR);
        this.shinyColor = GlowColor.fromColor(CustomSettings.SHINY_GLOW_COLOR, CustomSettings.DEFAULT_SHINY_COLOR);
        this.shinyPerfectColor = GlowColor.fromColor(CustomSettings.SHINY_PERFECT_IV_GLOW_COLOR, CustomSettings.DEFAULT_SHINY_PERFECT_IV_COLOR);
    }

    @Override
    protected void method_25426() {
        panelWidth = 390;
        panelHeight = 205;
        // Centres the panel: with field_22789 at 854, panelX is (854 - 390) / 2 = 232.
        panelX = (this.field_22789 - panelWidth) / 2;
        panelY = (this.field_22790 - panelHeight) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The panel is drawn first so the rows and buttons paint over its background.
        drawPanel(context);
        drawRows(context, mouseX, mouseY);
        drawBottomButtons(context, mouseX, mouseY);
    }

    private void drawPanel(class_332 context) {
        int x = panelX;
        int y = panelY;

        // A shadow offset by 4 px comes first, then the body, the title strip and four 1 px edges
        // drawn as thin rectangles.
        context.method_25294(x + 4, y + 4, x + panelWidth + 4, y + panelHeight + 4, 0x66000000);
        context.method_25294(x, y, x + panelWidth, y + panelHeight, 0xEE101318);
        context.method_25294(x + 2, y + 2, x + panelWidth - 2, y + 24, 0xAA232A32);
        context.method_25294(x, y, x + panelWidth, y + 1, 0xFF5E6873);
        context.method_25294(x, y + panelHeight - 1, x + panelWidth, y + panelHeight, 0xFF5E6873);
        context.method_25294(x, y, x + 1, y + panelHeight, 0xFF5E6873);
        context.method_25294(x + panelWidth - 1, y, x + panelWidth, y + panelHeight, 0xFF5E6873);

        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, y + 8, 0xFFFFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("Slot Colors"), x + 20, y + 38, 0xFF55E6F2, false);
        context.method_25294(x + 20, y + 51, x + panelWidth - 20, y + 52, 0x665E6873);
    }

    private void drawRows(class_332 context, int mouseX, int mouseY) {
        // Rows are 34 px apart and 28 px tall, leaving a 6 px gap; method_25402 repeats these
        // offsets.
        int startY = panelY + 62;
        drawColorRow(context, mouseX, mouseY, startY, "Shiny", shinyColor);
        drawColorRow(context, mouseX, mouseY, startY + 34, "Perfect IV", perfectIvColor);
        drawColorRow(context, mouseX, mouseY, startY + 68, "Shiny + perfect IV", shinyPerfectColor);
    }

    private void drawColorRow(class_332 context, int mouseX, int mouseY, int rowY, String label, GlowColor color) {
        int rowX = panelX + 18;
        int rowWidth = panelWidth - 36;
        int rowHeight = 28;
        // The hover tint covers the whole row, but clicks only react on the Change button.
        boolean hovered = isMouseInside(mouseX, mouseY, rowX, rowY, rowWidth, rowHeight);

        context.method_25294(rowX, rowY, rowX + rowWidth, rowY + rowHeight, hovered ? 0x66252B33 : 0x441B1F24);
        context.method_51439(this.field_22793, class_2561.method_43470(label), rowX + 10, rowY + 10, 0xFFEFEFEF, false);
        context.method_51439(this.field_22793, class_2561.method_43470(color.label), rowX + 165, rowY + 10, 0xFFD8D8D8, false);

        // The preview is a 16 px square inside a 1 px frame drawn one pixel larger on every side.
        int previewX = rowX + 255;
        int previewY = rowY + 6;
        int previewSize = 16;
        context.method_25294(previewX - 1, previewY - 1, previewX + previewSize + 1, previewY + previewSize + 1, 0xFF6B7682);
        // The palette colours carry alpha 0xAA, so forceOpaque turns 0xAAFFF08A into 0xFFFFF08A to
        // show a solid swatch.
        context.method_25294(previewX, previewY, previewX + previewSize, previewY + previewSize, forceOpaque(color.color));

        // With panelWidth 390, rowWidth is 354, so the button starts 278 px into the row and ends
        // 12 px before its right edge.
        int buttonX = rowX + rowWidth - 76;
        int buttonY = rowY + 5;
        int buttonW = 64;
        int buttonH = 18;
        boolean buttonHovered = isMouseInside(mouseX, mouseY, buttonX, buttonY, buttonW, buttonH);
        context.method_25294(buttonX, buttonY, buttonX + buttonW, buttonY + buttonH, buttonHovered ? 0xAA3A4652 : 0x88313A44);
        drawBorder(context, buttonX, buttonY, buttonW, buttonH, 0xAA6B7682);
        context.method_27534(this.field_22793, class_2561.method_43470("Change"), buttonX + buttonW / 2, buttonY + 5, 0xFFFFFFFF);
    }

    private void drawBottomButtons(class_332 context, int mouseX, int mouseY) {
        // With panelHeight 205 this row sits 171 px below panelY; its x positions and widths are
        // repeated in method_25402.
        int y = panelY + panelHeight - 34;
        // The label is rebuilt every frame, so it shows the toggle's current state right after a
        // click.
        drawSmallButton(context, mouseX, mouseY, panelX + 20, y, 110, 20, glowToggleText());
        drawSmallButton(context, mouseX, mouseY, panelX + 146, y, 92, 20, "Defaults");
        drawSmallButton(context, mouseX, mouseY, panelX + panelWidth - 90, y, 70, 20, "Done");
    }

    private void drawSmallButton(class_332 context, int mouseX, int mouseY, int x, int y, int w, int h, String label) {
        boolean hovered = isMouseInside(mouseX, mouseY, x, y, w, h);
        context.method_25294(x, y, x + w, y + h, hovered ? 0xAA3A4652 : 0x88313A44);
        drawBorder(context, x, y, w, h, 0xAA6B7682);
        context.method_27534(this.field_22793, class_2561.method_43470(label), x + w / 2, y + 6, 0xFFFFFFFF);
    }

    /**
     * The four 1 px edges lie inside the w by h box, so the border overlaps the fill instead of
     * enlarging it.
     */
    private void drawBorder(class_332 context, int x, int y, int w, int h, int color) {
        context.method_25294(x, y, x + w, y + 1, color);
        context.method_25294(x, y + h - 1, x + w, y + h, color);
        context.method_25294(x, y, x + 1, y + h, color);
        context.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // These values copy drawColorRow's layout, and each hit box below adds 5 to the row top to
        // match buttonY.
        int startY = panelY + 62;
        int rowX = panelX + 18;
        int rowWidth = panelWidth - 36;
        int buttonX = rowX + rowWidth - 76;
        int buttonW = 64;
        int buttonH = 18;

        // Each click moves the row one step through GlowColor and writes the int at once; the
        // first matching box handles the click and returns true.
        if (isMouseInside(mouseX, mouseY, buttonX, startY + 5, buttonW, buttonH)) {
            shinyColor = shinyColor.next();
            CustomSettings.SHINY_GLOW_COLOR = shinyColor.color;
            return true;
        }

        if (isMouseInside(mouseX, mouseY, buttonX, startY + 34 + 5, buttonW, buttonH)) {
            perfectIvColor = perfectIvColor.next();
            CustomSettings.PERFECT_IV_GLOW_COLOR = perfectIvColor.color;
            return true;
        }

        if (isMouseInside(mouseX, mouseY, buttonX, startY + 68 + 5, buttonW, buttonH)) {
            shinyPerfectColor = shinyPerfectColor.next();
            CustomSettings.SHINY_PERFECT_IV_GLOW_COLOR = shinyPerfectColor.color;
            return true;
        }

        int bottomY = panelY + panelHeight - 34;
        if (isMouseInside(mouseX, mouseY, panelX + 20, bottomY, 110, 20)) {
            // Only the static flag changes; the button label follows on the next frame through
            // glowToggleText.
            CustomSettings.ENABLE_SLOT_GLOWS = !CustomSettings.ENABLE_SLOT_GLOWS;
            return true;
        }

        if (isMouseInside(mouseX, mouseY, panelX + 146, bottomY, 92, 20)) {
            // Clears all settings, including the toggle, not only the colours.
            resetLocalColorState();
            return true;
        }

        if (isMouseInside(mouseX, mouseY, panelX + panelWidth - 90, bottomY, 70, 20)) {
            // Done switches back to the screen passed to the constructor.
            this.field_22787.method_1507(parent);
            return true;
        }

        // Clicks outside every box fall through to the superclass.
        return super.method_25402(mouseX, mouseY, button);
    }

    private void resetLocalColorState() {
        // The static values are reset first, then the local enums are set to the same defaults so
        // the rows stop showing the old choices.
        CustomSettings.resetToDefaults();
        this.perfectIvColor = CustomSettings.DEFAULT_PERFECT_IV_COLOR;
        this.shinyColor = CustomSettings.DEFAULT_SHINY_COLOR;
        this.shinyPerfectColor = CustomSettings.DEFAULT_SHINY_PERFECT_IV_COLOR;
    }

    @Override
    public void method_25419() {
        // Goes to the same parent as the Done button, here through class_310.method_1551().
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private String glowToggleText() {
        return "Highlight Slots: " + (CustomSettings.ENABLE_SLOT_GLOWS ? "ON" : "OFF");
    }

    private static boolean isMouseInside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Bounds are inclusive on both sides, so a box w wide accepts w + 1 integer positions
        // across.
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    private static int forceOpaque(int color) {
        return 0xFF000000 | (color & 0x00FFFFFF);
    }
}
