package com.nortevan.cobblemoncinematics.client;

import com.nortevan.cobblemoncinematics.network.payload.editor.S2CEditorStatePayload;
import com.nortevan.cobblemoncinematics.structureedit.EditorArenaMode;
import com.nortevan.cobblemoncinematics.structureedit.EditorPoint;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Client-side mirror of the server-synced structure-edit selection state (mode, points, bounds),
 * plus the client-only focus used for the hotbar prompt. requiredPointOrder() lists the points
 * for the current mode: the 2 trainers first, then the Pokemon (A1, A2-if-Doubles, B1,
 * B2-if-Doubles), and the Spectator position last.
 *
 * nextUnsetPoint() is the first point still to be marked. When all points are set, cycling the
 * focus arms BACKTRACK, letting the focused point be re-marked in place.
 */
public final class ClientEditorState {

    private ClientEditorState() { }

    private static boolean active = false;
    private static String name = "";
    private static net.minecraft.core.BlockPos min = null;
    private static net.minecraft.core.BlockPos max = null;
    private static boolean includeEntities = false;
    private static EditorArenaMode mode = EditorArenaMode.DOUBLES;
    private static final Map<EditorPoint, net.minecraft.core.BlockPos> points = new EnumMap<>(EditorPoint.class);

    /** Cycle index into requiredPointOrder(). */
    private static int focusIndex = 0;
    /** Armed by a cycle once all points are set; cleared when a payload shows all points set. */
    private static boolean backtrackArmed = false;

    public static boolean isActive() { return active; }
    public static String name() { return name; }
    public static net.minecraft.core.BlockPos min() { return min; }
    public static net.minecraft.core.BlockPos max() { return max; }
    public static boolean includeEntities() { return includeEntities; }
    public static void setIncludeEntitiesClient(boolean value) { includeEntities = value; }
    public static EditorArenaMode mode() { return mode; }
    public static String modeDisplay() { return mode.displayName(); }
    public static Map<EditorPoint, net.minecraft.core.BlockPos> points() { return points; }

    public static boolean hasBounds() { return min != null && max != null; }

    /** True when {@code pos} lies within the synced bounds (inclusive). False when unknown. */
    public static boolean insideBounds(net.minecraft.core.BlockPos pos) {
        if (!hasBounds() || pos == null) return false;
        return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    public static void apply(S2CEditorStatePayload p) {
        active = p.active();
        name = p.name() == null ? "" : p.name();
        min = p.min();
        max = p.max();
        includeEntities = p.includeEntities();
        mode = p.mode() == null ? EditorArenaMode.DOUBLES : p.mode();
        points.clear();
        if (p.points() != null) points.putAll(p.points());
        // Singles has no second Pokemon points.
        if (mode == EditorArenaMode.SINGLES) {
            points.remove(EditorPoint.TEAM_A_POKEMON_2);
            points.remove(EditorPoint.TEAM_B_POKEMON_2);
        }
        // Keep the focus in range, and move it to the first unset point if there is one.
        java.util.List<EditorPoint> order = requiredPointOrder();
        focusIndex = order.isEmpty() ? 0 : Math.floorMod(focusIndex, order.size());
        EditorPoint next = nextUnsetPoint();
        if (next == null) {
            backtrackArmed = false;
        } else {
            int idx = order.indexOf(next);
            if (idx >= 0) focusIndex = idx;
        }
    }

    public static void reset() {
        active = false;
        name = "";
        min = null;
        max = null;
        includeEntities = false;
        mode = EditorArenaMode.DOUBLES;
        points.clear();
        focusIndex = 0;
        backtrackArmed = false;
    }

    // =====================================================================
    //          Focused-point / hotbar logic
    // =====================================================================

    public static java.util.List<EditorPoint> requiredPointOrder() {
        java.util.List<EditorPoint> out = new java.util.ArrayList<>();
        // Trainers, then left-team Pokemon, right-team Pokemon, and the Spectator position last.
        out.add(EditorPoint.TEAM_A_TRAINER_1);
        out.add(EditorPoint.TEAM_B_TRAINER_1);
        out.add(EditorPoint.TEAM_A_POKEMON_1);
        if (mode == EditorArenaMode.DOUBLES) out.add(EditorPoint.TEAM_A_POKEMON_2);
        out.add(EditorPoint.TEAM_B_POKEMON_1);
        if (mode == EditorArenaMode.DOUBLES) out.add(EditorPoint.TEAM_B_POKEMON_2);
        out.add(EditorPoint.SPECTATORS);
        return out;
    }

    /** First requiredPointOrder() point not yet marked, or null once all are set. */
    public static EditorPoint nextUnsetPoint() {
        for (EditorPoint p : requiredPointOrder()) {
            if (!points.containsKey(p) || points.get(p) == null) return p;
        }
        return null;
    }

    /** Advance the focus one place (wraps). Arms BACKTRACK when every point is already set. */
    public static void cycleFocus() {
        java.util.List<EditorPoint> order = requiredPointOrder();
        if (order.isEmpty()) return;
        focusIndex = (focusIndex + 1) % order.size();
        if (nextUnsetPoint() == null) backtrackArmed = true;
    }

    /**
     * True once every point is marked and the operator has cycled the focus (armed backtrack),
     * so the focused point may be re-marked.
     */
    public static boolean canEditWhenComplete() {
        return nextUnsetPoint() == null && backtrackArmed;
    }

    public enum TargetKind { NONE, CORNER1, CORNER2, POINT }

    /** The currently focused target, used by the hotbar prompt. */
    public static final class Target {
        public final TargetKind kind;
        public final EditorPoint point; // non-null only when kind == POINT

        private Target(TargetKind kind, EditorPoint point) {
            this.kind = kind;
            this.point = point;
        }

        public static Target none() { return new Target(TargetKind.NONE, null); }
        public static Target corner1() { return new Target(TargetKind.CORNER1, null); }
        public static Target corner2() { return new Target(TargetKind.CORNER2, null); }
        public static Target point(EditorPoint p) { return new Target(TargetKind.POINT, p); }
    }

    /** The missing corner, or else the focused point. */
    public static Target focusedTarget() {
        if (!active) return Target.none();
        if (min == null) return Target.corner1();
        if (max == null) return Target.corner2();
        java.util.List<EditorPoint> order = requiredPointOrder();
        if (!order.isEmpty()) {
            int idx = Math.min(focusIndex, order.size() - 1);
            return Target.point(order.get(idx));
        }
        return Target.none();
    }

    public static String hotbarPrompt() {
        if (!active) return "";
        if (min == null) return "Set Corner 1.";
        if (max == null) return "Set Corner 2.";

        EditorPoint next = nextUnsetPoint();
        if (next == null) {
            // All points marked. With backtrack armed, name the focused point being re-marked.
            return backtrackArmed
                    ? "All points set. Editing: " + pretty(focusedTarget().point) + "."
                    : "All points set. Cycle to edit.";
        }
        EditorPoint focused = focusedTarget().point;
        if (focused != next) return "Lost all points. Cycle back to continue.";
        return "Mark point for " + pretty(next) + ".";
    }

    /** "Team A Pokemon 1"-style name of a point, for the prompt. */
    public static String prettyPoint(EditorPoint pt) {
        return pretty(pt);
    }

    private static String pretty(EditorPoint pt) {
        if (pt == null) return "Unknown";
        return switch (pt) {
            case TEAM_A_TRAINER_1 -> "Team A Trainer";
            case TEAM_B_TRAINER_1 -> "Team B Trainer";
            case TEAM_A_POKEMON_1 -> "Team A Pokemon 1";
            case TEAM_A_POKEMON_2 -> "Team A Pokemon 2";
            case TEAM_B_POKEMON_1 -> "Team B Pokemon 1";
            case TEAM_B_POKEMON_2 -> "Team B Pokemon 2";
            case SPECTATORS -> "Spectators";
            default -> pt.name();
        };
    }
}
