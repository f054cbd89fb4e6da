/*
 * Draws the editor's side panel on the HUD while the editor is active and a player exists. It
 * builds a list of typed rows (keybinds with their bound keys, mode, selection stats and each
 * required point), measures the widest, sizes a background box and shrinks it to fit before
 * anchoring it to the right edge, centred vertically. Line is a small tagged row whose width and
 * draw both switch on LineKind, so the box size follows the drawn text. After the panel, a centred
 * prompt is drawn near the bottom when ClientEditorState supplies one.
 */
package com.nortevan.cobblemoncinematics.fabric;

import com.nortevan.cobblemoncinematics.client.ClientEditorState;
import com.nortevan.cobblemoncinematics.client.ClientSelectionStats;
import com.nortevan.cobblemoncinematics.structureedit.EditorPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

final class FabricEditorHudOverlay {
    private static final int RIGHT_PAD = 6;
    private static final int BOX_PAD_X = 6;
    private static final int BOX_PAD_Y = 6;
    private static final int LINE_GAP = 2;

    /**
     * Colours are ARGB ints passed straight to the fill and text calls; the top byte is alpha, so
     * BG and DIVIDER are translucent.
     */
    private static final int BG = 0x88000000;
    private static final int HEADER_SKY = 0xFF55FFFF;
    private static final int DIVIDER = 0x66FFFFFF;
    private static final int KEY_CHIP = 0xFFFFAA00;
    private static final int NOT_SET = 0xFFAAAAAA;
    private static final int TEAM_A = 0xFF6FA8FF;
    private static final int TEAM_B = 0xFFFF6F6F;
    private static final int SPECT = 0xFFFFD36F;

    private static final int HOTBAR_PROMPT_Y_OFFSET = 48;

    private FabricEditorHudOverlay() {
    }

    static void render(class_332 guiGraphics) {
        if (!ClientEditorState.isActive()) return;
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null) return;

        class_327 font = minecraft.field_1772;
        List<Line> lines = new ArrayList<>();

        // The title is not a Line; it is drawn above the first divider but still measured, so a
        // long title can widen the box.
        String title = "Cinematic Combat Editor";
        lines.add(Line.header("Keybinds"));
        lines.add(Line.spacer());
        lines.add(Line.keyed(FabricClientHooks.SWAP_MODE, "Swap Mode"));
        lines.add(Line.keyed(FabricClientHooks.SET_CORNER_1, "Set Corner 1"));
        lines.add(Line.keyed(FabricClientHooks.SET_CORNER_2, "Set Corner 2"));
        lines.add(Line.keyed(FabricClientHooks.MARK_POINT, "Mark Current Point"));
        lines.add(Line.keyed(FabricClientHooks.CYCLE_POINT, "Cycle Point"));
        lines.add(Line.keyed(FabricClientHooks.TOGGLE_ENTITIES, "Toggle Save Entities"));
        lines.add(Line.divider());
        lines.add(Line.header("Mode"));
        lines.add(Line.spacer());
        lines.add(Line.mode());
        lines.add(Line.divider());
        lines.add(Line.header("Selection"));
        lines.add(Line.spacer());
        addSelectionLines(lines);
        lines.add(Line.divider());
        lines.add(Line.header("Points"));
        lines.add(Line.spacer());
        Map<EditorPoint, class_2338> points = ClientEditorState.points();
        // One row per entry of requiredPointOrder(); a point missing from the map gets a null pos
        // and shows as Not Set.
        for (EditorPoint point : ClientEditorState.requiredPointOrder()) {
            lines.add(Line.point(point, points.get(point)));
        }

        int maxWidth = font.method_1727(title);
        for (Line line : lines) maxWidth = Math.max(maxWidth, line.width(font));
        int lineHeight = font.field_2000;
        // n rows take n line heights plus n-1 gaps; for example 30 rows with a 9 px line height
        // give 9*30 + 2*29 = 328.
        int contentHeight = lineHeight * lines.size() + LINE_GAP * (lines.size() - 1);
        int boxWidth = maxWidth + BOX_PAD_X * 2;
        // Adds padding on both sides, the title row and 6 px for the title divider band; with the
        // 328 above and a 9 px line that is 12 + 9 + 6 + 328 = 355.
        int boxHeight = BOX_PAD_Y * 2 + lineHeight + 6 + contentHeight;

        int screenWidth = minecraft.method_22683().method_4486();
        int screenHeight = minecraft.method_22683().method_4502();
        int availableWidth = screenWidth - (RIGHT_PAD * 2);
        int availableHeight = screenHeight - (RIGHT_PAD * 2);
        // Shrink the panel uniformly when it would not fit on screen.
        float scale = 1.0F;
        if (boxWidth > availableWidth || boxHeight > availableHeight) {
            // A non-positive available size would give a zero or negative ratio, so that axis
            // falls back to 1, and the outer min keeps the scale at most 1 so the panel is never
            // enlarged; a 355 px box with 228 px available gives sy of about 0.64.
            float sx = availableWidth <= 0 ? 1.0F : (float) availableWidth / (float) boxWidth;
            float sy = availableHeight <= 0 ? 1.0F : (float) availableHeight / (float) boxHeight;
            scale = Math.min(1.0F, Math.min(sx, sy));
        }
        int scaledWidth = Math.round(boxWidth * scale);
        int scaledHeight = Math.round(boxHeight * scale);
        int x0 = screenWidth - RIGHT_PAD - scaledWidth;
        // The panel is centred vertically and then clamped into the margins; if it is still taller
        // than the screen, the top edge stays at RIGHT_PAD.
        int y0 = (screenHeight / 2) - (scaledHeight / 2);
        if (y0 < RIGHT_PAD) y0 = RIGHT_PAD;
        if (y0 + scaledHeight > screenHeight - RIGHT_PAD) y0 = Math.max(RIGHT_PAD, screenHeight - RIGHT_PAD - scaledHeight);

        // Translating to the scaled corner and then scaling lets every draw below use unscaled box
        // coordinates from 0,0; the pop after the loop balances this push so the prompt is drawn
        // unscaled.
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(x0, y0, 0.0F);
        guiGraphics.method_51448().method_22905(scale, scale, 1.0F);

        guiGraphics.method_25294(0, 0, boxWidth, boxHeight, BG);

        int titleX = (boxWidth / 2) - (font.method_1727(title) / 2);
        int titleY = BOX_PAD_Y;
        guiGraphics.method_51433(font, title, titleX, titleY, HEADER_SKY, false);

        // The divider sits 3 px under the title row and content starts 4 px below it, 7 px in all
        // against the 6 reserved in boxHeight, so the bottom padding ends one pixel smaller than
        // the top.
        int dividerY = titleY + lineHeight + 3;
        guiGraphics.method_25294(BOX_PAD_X - 2, dividerY, boxWidth - (BOX_PAD_X - 2), dividerY + 1, DIVIDER);

        int y = dividerY + 4;
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            // Divider rows draw a 1 px line through the middle of their row here, and spacer rows
            // draw nothing; both still advance y by a full row and gap like any other line.
            if (line.kind == LineKind.DIVIDER) {
                guiGraphics.method_25294(BOX_PAD_X - 2, y + (lineHeight / 2), boxWidth - (BOX_PAD_X - 2), y + (lineHeight / 2) + 1, DIVIDER);
            } else {
                line.draw(guiGraphics, font, boxWidth, y);
            }
            y += lineHeight;
            if (i != lines.size() - 1) y += LINE_GAP;
        }

        guiGraphics.method_51448().method_22909();

        // Drawn after the pop, so the prompt is centred on the whole screen at normal size
        // whatever the panel's scale.
        String prompt = ClientEditorState.hotbarPrompt();
        if (prompt != null && !prompt.isBlank()) {
            int promptX = (screenWidth / 2) - (font.method_1727(prompt) / 2);
            int promptY = screenHeight - HOTBAR_PROMPT_Y_OFFSET;
            guiGraphics.method_51433(font, prompt, promptX, promptY, HEADER_SKY, true);
        }
    }

    /**
     * Corner coordinates are listed only when both min() and max() are non-null; dimensions and
     * block count come from ClientSelectionStats either way, and the entity count appears only
     * while Save Entities is on.
     */
    private static void addSelectionLines(List<Line> lines) {
        class_2338 min = ClientEditorState.min();
        class_2338 max = ClientEditorState.max();
        if (min != null && max != null) {
            lines.add(Line.labelOnly("Corners:"));
            lines.add(Line.bulletCoord(min));
            lines.add(Line.bulletCoord(max));
        } else {
            lines.add(Line.labelValue("Corners:", "(not set)"));
        }
        lines.add(Line.labelValue("Dimensions:", ClientSelectionStats.width() + "x" + ClientSelectionStats.length() + "x" + ClientSelectionStats.height()));
        lines.add(Line.labelValue("Blocks:", String.valueOf(ClientSelectionStats.nonAirBlocks())));
        if (ClientEditorState.includeEntities()) {
            lines.add(Line.labelValue("Entities:", String.valueOf(ClientSelectionStats.entities())));
        }
        lines.add(Line.labelValue("Save Entities:", ClientEditorState.includeEntities() ? "ON" : "OFF"));
    }

    private enum LineKind {
        HEADER,
        DIVIDER,
        SPACER,
        KEYED,
        MODE,
        POINT,
        LABEL_VALUE,
        LABEL_ONLY,
        BULLET_COORD
    }

    /**
     * One panel row; each factory fills only the fields its kind reads and leaves the rest null or
     * empty, so width and draw must check kind before using them.
     */
    private static final class Line {
        private final LineKind kind;
        private final class_304 key;
        private final String label;
        private final String text;
        private final EditorPoint point;
        private final class_2338 pos;

        private Line(LineKind kind, class_304 key, String label, String text, EditorPoint point, class_2338 pos) {
            this.kind = kind;
            this.key = key;
            this.label = label;
            this.text = text;
            this.point = point;
            this.pos = pos;
        }

        private static Line header(String text) {
            return new Line(LineKind.HEADER, null, null, text, null, null);
        }

        private static Line divider() {
            return new Line(LineKind.DIVIDER, null, null, "", null, null);
        }

        private static Line spacer() {
            return new Line(LineKind.SPACER, null, null, "", null, null);
        }

        private static Line keyed(class_304 key, String label) {
            return new Line(LineKind.KEYED, key, label, "", null, null);
        }

        private static Line mode() {
            return new Line(LineKind.MODE, null, null, "", null, null);
        }

        private static Line point(EditorPoint point, class_2338 pos) {
            return new Line(LineKind.POINT, null, null, "", point, pos);
        }

        private static Line labelValue(String left, String right) {
            return new Line(LineKind.LABEL_VALUE, null, left, right, null, null);
        }

        private static Line labelOnly(String left) {
            return new Line(LineKind.LABEL_ONLY, null, left, "", null, null);
        }

        private static Line bulletCoord(class_2338 pos) {
            return new Line(LineKind.BULLET_COORD, null, null, "", null, pos);
        }

        /**
         * Used only to size the box; it measures the same text that draw renders for each kind,
         * and divider and spacer rows count as zero.
         */
        private int width(class_327 font) {
            return switch (kind) {
                case HEADER -> font.method_1727(text);
                case DIVIDER, SPACER -> 0;
                case KEYED -> font.method_1727(keyChip(key) + " " + label);
                case MODE -> font.method_1727("Mode: " + ClientEditorState.modeDisplay());
                case POINT -> font.method_1727(ClientEditorState.prettyPoint(point) + ": " + (pos == null ? "Not Set" : coordTuple(pos)));
                case LABEL_VALUE -> font.method_1727(label + " " + text);
                case LABEL_ONLY -> font.method_1727(label);
                case BULLET_COORD -> font.method_1727(" * " + coordTuple(pos));
            };
        }

        /**
         * Text starts at BOX_PAD_X from the panel's left edge except headers, which are centred on
         * boxWidth; y is the row's top, already advanced by the caller.
         */
        private void draw(class_332 guiGraphics, class_327 font, int boxWidth, int y) {
            int x = BOX_PAD_X;
            int centerX = boxWidth / 2;

            switch (kind) {
                case HEADER -> {
                    int textX = centerX - (font.method_1727(text) / 2);
                    guiGraphics.method_51433(font, text, textX, y, HEADER_SKY, false);
                }
                case KEYED -> {
                    String chip = keyChip(key);
                    int chipWidth = font.method_1727(chip);
                    guiGraphics.method_51433(font, chip, x, y, KEY_CHIP, false);
                    guiGraphics.method_51433(font, label, x + chipWidth + 4, y, 0xFFFFFFFF, false);
                }
                case MODE -> {
                    String left = "Mode: ";
                    int leftWidth = font.method_1727(left);
                    guiGraphics.method_51433(font, left, x, y, KEY_CHIP, false);
                    guiGraphics.method_51433(font, ClientEditorState.modeDisplay(), x + leftWidth, y, 0xFFFFFFFF, false);
                }
                case POINT -> {
                    String left = ClientEditorState.prettyPoint(point) + ": ";
                    int leftWidth = font.method_1727(left);
                    guiGraphics.method_51433(font, left, x, y, KEY_CHIP, false);
                    // A point without a position shows Not Set in the NOT_SET colour; a set point
                    // takes its colour from coordColorForPoint.
                    if (pos == null) {
                        guiGraphics.method_51433(font, "Not Set", x + leftWidth, y, NOT_SET, false);
                    } else {
                        guiGraphics.method_51433(font, coordTuple(pos), x + leftWidth, y, coordColorForPoint(point), false);
                    }
                }
                case LABEL_VALUE -> {
                    int leftWidth = font.method_1727(label);
                    guiGraphics.method_51433(font, label, x, y, KEY_CHIP, false);
                    guiGraphics.method_51433(font, text, x + leftWidth + 4, y, 0xFFFFFFFF, false);
                }
                case LABEL_ONLY -> guiGraphics.method_51433(font, label, x, y, KEY_CHIP, false);
                case BULLET_COORD -> {
                    String bullet = " * ";
                    int bulletWidth = font.method_1727(bullet);
                    guiGraphics.method_51433(font, bullet, x, y, 0xFFFFFFFF, false);
                    guiGraphics.method_51433(font, coordTuple(pos), x + bulletWidth, y, 0xFFFFFFFF, false);
                }
                // DIVIDER never reaches this switch because the caller draws it, and SPACER rows
                // fall here and draw nothing.
                default -> {
                }
            }
        }

        /**
         * Wraps the string of key.method_16007() in brackets with inner spaces, for example "[ X
         * ]" for a text of X.
         */
        private static String keyChip(class_304 key) {
            return "[ " + key.method_16007().getString() + " ]";
        }
    }

    /**
     * Matched on the enum constant's name: names starting with TEAM_A or TEAM_B take that team's
     * colour, any other name containing SPECT takes SPECT, and the rest are white.
     */
    private static int coordColorForPoint(EditorPoint point) {
        String name = point.name();
        if (name.startsWith("TEAM_A")) return TEAM_A;
        if (name.startsWith("TEAM_B")) return TEAM_B;
        if (name.contains("SPECT")) return SPECT;
        return 0xFFFFFFFF;
    }

    /**
     * Joins the three coordinates in call order, for example "(12, 64, -30)".
     */
    private static String coordTuple(class_2338 pos) {
        return "(" + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260() + ")";
    }
}
