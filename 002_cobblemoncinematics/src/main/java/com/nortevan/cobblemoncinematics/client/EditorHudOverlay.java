/*
 * Draws the structure editor's help panel on the client HUD after the game GUI renders, but only
 * while the editor is active. onRenderHud builds a list of Line rows for key bindings, mode,
 * selection corners and stats, and the required points. It measures the widest row to size a
 * translucent box and shrinks the box uniformly if it would not fit the scaled screen. It then
 * anchors the box at the right edge, vertically centred, and draws each row top to bottom.
 * Line.width and Line.draw are switched on the same kind, so the measured box tracks what is
 * drawn. A centred prompt is then drawn above the hotbar outside the scaled transform.
 */
package com.nortevan.cobblemoncinematics.client;

import com.nortevan.cobblemoncinematics.structureedit.EditorPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "cobblemoncinematiccombat", value = Dist.CLIENT)
public final class EditorHudOverlay {
    // Layout
    private static final int RIGHT_PAD = 6;
    private static final int BOX_PAD_X = 6;
    private static final int BOX_PAD_Y = 6;
    private static final int LINE_GAP = 2;

    // Colors
    private static final int BG = 0x88000000;
    private static final int HEADER_SKY = 0xFF55FFFF;
    private static final int DIVIDER    = 0x66FFFFFF;
    private static final int KEY_CHIP   = 0xFFFFAA00;
    private static final int NOT_SET    = 0xFFAAAAAA;
    private static final int TEAM_A    = 0xFF6FA8FF; // blue-ish
    private static final int TEAM_B    = 0xFFFF6F6F; // soft red
    private static final int SPECT = 0xFFFFD36F;

    // Hotbar position
    private static final int HOTBAR_PROMPT_Y_OFFSET = 48;

    private EditorHudOverlay() {}

    @SubscribeEvent
    public static void onRenderHud(RenderGuiEvent.Post event) {
        // Nothing is drawn when the editor is off or there is no local player.
        if (!ClientEditorState.isActive()) return;

        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.font;

        // --- Build lines
        List<Line> lines = new ArrayList<>();

        // Title is drawn separately at the top of the box
        final String title = "Cinematic Combat Editor";

        // Keybinds
        lines.add(Line.header("Keybinds"));
        lines.add(Line.spacer());
        lines.add(Line.keyed(EditorKeybinds.SWAP_MODE, "Swap Mode"));
        lines.add(Line.keyed(EditorKeybinds.SET_CORNER_1, "Set Corner 1"));
        lines.add(Line.keyed(EditorKeybinds.SET_CORNER_2, "Set Corner 2"));
        lines.add(Line.keyed(EditorKeybinds.MARK_POINT, "Mark Current Point"));
        lines.add(Line.keyed(EditorKeybinds.CYCLE_POINT, "Cycle Point"));
        lines.add(Line.keyed(EditorKeybinds.TOGGLE_ENTITIES, "Toggle Save Entities"));
        lines.add(Line.divider());

        // Mode
        lines.add(Line.header("Mode"));
        lines.add(Line.spacer());
        lines.add(Line.mode());
        lines.add(Line.divider());

        // Selection
        lines.add(Line.header("Selection"));
        lines.add(Line.spacer());
        addSelectionLines(lines);
        lines.add(Line.divider());

        // Points
        lines.add(Line.header("Points"));
        lines.add(Line.spacer());
        Map<EditorPoint, BlockPos> pts = ClientEditorState.points();
        for (EditorPoint p : ClientEditorState.requiredPointOrder()) {
            // points() may be null, but every required point still gets a row, shown as "Not Set".
            BlockPos bp = (pts == null) ? null : pts.get(p);
            lines.add(Line.point(p, bp));
        }

        // --- Measure text area (excluding title band)
        int maxW = 0;
        // The title is not part of the row list, so its width is folded in separately just below.
        for (Line l : lines) maxW = Math.max(maxW, l.width(font));
        // ensure box is wide enough for the title too
        maxW = Math.max(maxW, font.width(title));

        final int lineH = font.lineHeight;
        // Gaps sit only between rows, so n rows have n-1 gaps; with a line height of 9 and 30 rows
        // this is 9*30 + 2*29 = 328.
        final int contentH = lineH * lines.size() + LINE_GAP * (lines.size() - 1);

        // Title band height (text + small padding)
        final int titleBandH = lineH + 6;

        // Box dims (content + inner padding + title band)
        final int boxW = maxW + BOX_PAD_X * 2;
        // The title band is added on top of the padded content, so the title never overlaps the
        // first row.
        final int boxH = contentH + BOX_PAD_Y * 2 + titleBandH;

        // Uniform scaling when fitting on screen
        final int screenW = mc.getWindow().getGuiScaledWidth();
        final int screenH = mc.getWindow().getGuiScaledHeight();
        final int availW = screenW - 12; // 6px margins each side
        final int availH = screenH - 12;

        float scale = 1.0f;
        // Example: boxW 150 fits, but boxH 400 exceeds availH 300, giving sy = 0.75 and sx > 1, so
        // scale becomes 0.75. An axis with no room left (avail <= 0) falls back to a ratio of 1.
        if (boxW > availW || boxH > availH) {
            float sx = (availW <= 0) ? 1.0f : (float) availW / (float) boxW;
            float sy = (availH <= 0) ? 1.0f : (float) availH / (float) boxH;
            // never upscale
            scale = Math.min(1.0f, Math.min(sx, sy));
        }

        // These scaled sizes are used only for placement; drawing below uses the unscaled boxW and
        // boxH because the pose applies the scale.
        final int scaledW = Math.round(boxW * scale);
        final int scaledH = Math.round(boxH * scale);

        // Anchor: right-center with 6px padding
        final int x0 = screenW - RIGHT_PAD - scaledW;
        // Centre vertically, then clamp into a 6px margin; if the box is taller than the screen
        // minus margins, the second clamp pins the top at 6.
        int y0 = (screenH / 2) - (scaledH / 2);
        if (y0 < 6) y0 = 6;
        if (y0 + scaledH > screenH - 6) y0 = Math.max(6, screenH - 6 - scaledH);

        // --- Render box
        var pose = g.pose();
        // Push and pop bracket the translate and scale so the hotbar prompt afterwards draws in
        // plain screen coordinates.
        pose.pushPose();
        pose.translate(x0, y0, 0);
        pose.scale(scale, scale, 1f);

        // Box chrome
        g.fill(0, 0, boxW, boxH, BG);

        // Title band (above content)
        int titleX = boxW / 2 - font.width(title) / 2;
        // The title sits at the top padding; with a line height of 9, divY is 6 + 15 - 3 = 18 and
        // content starts at 22.
        int titleY = BOX_PAD_Y + 0; // top padding only (no centering inside)
        g.drawString(font, title, titleX, titleY, HEADER_SKY, false);

        // Divider under title band
        int divY = BOX_PAD_Y + titleBandH - 3; // a few pixels above content start
        g.fill(4, divY, boxW - 4, divY + 1, DIVIDER);

        // Content starts below divider
        int y = divY + 4;

        for (int i = 0; i < lines.size(); i++) {
            Line l = lines.get(i);
            // Dividers are drawn here as a thin rule through the middle of their row. Line.draw
            // has no DIVIDER or SPACER branch, so a spacer only reserves an empty row.
            if (l.kind == LineKind.DIVIDER) {
                // divider line across content width
                g.fill(4, y + lineH / 2, boxW - 4, y + lineH / 2 + 1, DIVIDER);
            } else {
                l.draw(g, font, boxW, y);
            }
            y += lineH;
            // Advancing by the gap only between rows mirrors the contentH formula, so the last row
            // ends inside the box.
            if (i != lines.size() - 1) y += LINE_GAP;
        }

        pose.popPose();

        // --- Hotbar prompt (above hotbar)
        String prompt = ClientEditorState.hotbarPrompt();
        // A null or blank prompt draws nothing; otherwise it is centred horizontally at a fixed
        // offset above the bottom, with a shadow.
        if (prompt != null && !prompt.isBlank()) {
            int px = (screenW / 2) - (font.width(prompt) / 2);
            int py = screenH - HOTBAR_PROMPT_Y_OFFSET;
            g.drawString(font, prompt, px, py, HEADER_SKY, true);
        }
    }

    // ---- Selection block
    private static void addSelectionLines(List<Line> out) {
        // Corners
        BlockPos min = ClientEditorState.min();
        BlockPos max = ClientEditorState.max();
        // Both corners must be set before they are listed; with only one set, the panel still
        // shows "(not set)".
        if (min != null && max != null) {
            out.add(Line.labelOnly("Corners:"));
            out.add(Line.bulletCoord(min));
            out.add(Line.bulletCoord(max));
        } else {
            out.add(Line.labelValue("Corners:", "(not set)"));
        }

        // Stats
        int w = ClientSelectionStats.width();
        int l = ClientSelectionStats.length();
        int h = ClientSelectionStats.height();
        out.add(Line.labelValue("Dimensions:", w + "x" + l + "x" + h));
        out.add(Line.labelValue("Blocks:", String.valueOf(ClientSelectionStats.nonAirBlocks())));
        // The entity count row appears only while entities are included, whereas the Save Entities
        // row below is always shown.
        if(ClientEditorState.includeEntities()) out.add(Line.labelValue("Entities:", String.valueOf(ClientSelectionStats.entities())));

        // Save entities toggle (ON/OFF)
        out.add(Line.labelValue("Save Entities:", ClientEditorState.includeEntities() ? "ON" : "OFF"));
    }

    // ---- Line model ----
    private enum LineKind { HEADER, DIVIDER, SPACER, KEYED, MODE, POINT, LABEL_VALUE, LABEL_ONLY, BULLET_COORD }

    /**
     * One panel row. Kind decides which fields are read, and fields a kind does not use are null
     * or an empty string.
     */
    private static final class Line {
        final LineKind kind;
        final KeyMapping key;
        final String label;
        final String text;
        final EditorPoint point;
        final BlockPos pos;

        private Line(LineKind kind, KeyMapping key, String label, String text, EditorPoint point, BlockPos pos) {
            this.kind = kind;
            this.key = key;
            this.label = label;
            this.text = text;
            this.point = point;
            this.pos = pos;
        }

        static Line header(String t) { return new Line(LineKind.HEADER, null, null, t, null, null); }
        static Line divider() { return new Line(LineKind.DIVIDER, null, null, "", null, null); }
        static Line spacer() {return new Line(LineKind.SPACER, null, null, "", null, null); }

        static Line keyed(KeyMapping k, String lbl) { return new Line(LineKind.KEYED, k, lbl, "", null, null); }
        static Line mode() { return new Line(LineKind.MODE, null, null, "", null, null); }

        static Line point(EditorPoint p, BlockPos pos) { return new Line(LineKind.POINT, null, null, "", p, pos); }

        static Line labelValue(String left, String right) { return new Line(LineKind.LABEL_VALUE, null, left, right, null, null); }
        static Line labelOnly(String left) { return new Line(LineKind.LABEL_ONLY, null, left, "", null, null); }
        static Line bulletCoord(BlockPos pos) { return new Line(LineKind.BULLET_COORD, null, null, "", null, pos); }

        /**
         * Returns the pixel width of the row's text, and must stay in step with draw so the box
         * fits its widest row.
         */
        int width(Font font) {
            return switch (kind) {
                case HEADER -> font.width(text);
                case DIVIDER, SPACER -> 0;
                case KEYED -> font.width(keyChip(key) + " " + label);
                case MODE -> font.width("Mode: " + ClientEditorState.modeDisplay());
                case POINT -> {
                    String left = ClientEditorState.prettyPoint(point) + ": ";
                    String right = (pos == null) ? "Not Set" : coordTuple(pos);
                    yield font.width(left + right);
                }
                case LABEL_VALUE -> font.width(label + " " + text);
                case LABEL_ONLY -> font.width(label);
                // The bullet is padded with spaces on both sides, and that padding counts toward
                // the width.
                case BULLET_COORD -> font.width(" \u2022 " + coordTuple(pos));
            };
        }

        /**
         * Left-aligned rows start at the horizontal padding; headers are centred on the full box
         * width.
         */
        void draw(GuiGraphics g, Font font, int boxW, int y) {
            int x = BOX_PAD_X;
            int centerX = (boxW / 2);

            switch (kind) {
                case HEADER -> {
                    String t = text;
                    int tx = centerX - (font.width(t) / 2);
                    g.drawString(font, t, tx, y, HEADER_SKY, false);
                }
                case KEYED -> {
                    String chip = keyChip(key);
                    int chipW = font.width(chip);
                    g.drawString(font, chip, x, y, KEY_CHIP, false);
                    g.drawString(font, label, x + chipW + 4, y, 0xFFFFFFFF, false);
                }
                case MODE -> {
                    String left = "Mode: ";
                    int leftW = font.width(left);
                    g.drawString(font, left, x, y, KEY_CHIP, false);
                    g.drawString(font, ClientEditorState.modeDisplay(), x + leftW, y, 0xFFFFFFFF, false);
                }
                case POINT -> {
                    String left = ClientEditorState.prettyPoint(point) + ": ";
                    int leftW = font.width(left);
                    g.drawString(font, left, x, y, KEY_CHIP, false);
                    if (pos == null) {
                        g.drawString(font, "Not Set", x + leftW, y, NOT_SET, false);
                    } else {
                        // Set coordinates are coloured by team or spectator role, and unset ones
                        // are greyed.
                        int coordColor = coordColorForPoint(point);
                        g.drawString(font, coordTuple(pos), x + leftW, y, coordColor, false);
                    }
                }
                case LABEL_VALUE -> {
                    int lw = font.width(label);
                    g.drawString(font, label, x, y, KEY_CHIP, false);
                    g.drawString(font, text, x + lw + 4, y, 0xFFFFFFFF, false);
                }
                case LABEL_ONLY -> g.drawString(font, label, x, y, KEY_CHIP, false);
                case BULLET_COORD -> {
                    String bullet = " \u2022 ";
                    int bw = font.width(bullet);
                    g.drawString(font, bullet, x, y, 0xFFFFFFFF, false);
                    g.drawString(font, coordTuple(pos), x + bw, y, 0xFFFFFFFF, false);
                }
            }
        }

        /**
         * Uses the binding's current translated key name, so a key the player has rebound shows
         * its new name.
         */
        private static String keyChip(KeyMapping key) {
            String k = key.getTranslatedKeyMessage().getString();
            return "[ " + k + " ]";
        }
    }
    /**
     * Picks a colour from the enum constant name: a name starting with TEAM_A gives blue, TEAM_B
     * gives red, any name containing SPECT gives amber, and anything else gives white. Checks run
     * in that order, so a TEAM_A name that also contains SPECT stays blue.
     */
    private static int coordColorForPoint(EditorPoint pt) {
        String n = pt.name(); // enum constant name
        if (n.startsWith("TEAM_A")) return TEAM_A;
        if (n.startsWith("TEAM_B")) return TEAM_B;
        if (n.contains("SPECT")) return SPECT;
        return 0xFFFFFFFF; // default white
    }

    /**
     * Formats a block position as "(x, y, z)", e.g. (10, 64, -3).
     */
    private static String coordTuple(BlockPos pos) {
        return "(" + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + ")";
    }
}
