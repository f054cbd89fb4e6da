/*
 * Holds one player's editor state: active flag, structure name, two corners stored as clicked,
 * entity flag, arena mode, marker positions by EditorPoint, and label entity UUIDs by key. Corners
 * are normalized on demand into min/max corners, which the containment test and callers use. The
 * required marker list and order depend on the arena mode. Both maps are returned directly, so
 * callers change the session itself.
 */
package com.nortevan.cobblemoncinematics.structureedit;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;

/**
 * Per-player runtime state for the Gym/Structure Editor.
 */
public final class StructureEditorSession {

	private boolean active;

	private String structureName = "";

	private BlockPos corner1;
	private BlockPos corner2;

	private boolean includeEntities;

	/**
	 * The mode setter turns null into DOUBLES, so this field is never null.
	 */
	private EditorArenaMode arenaMode = EditorArenaMode.DOUBLES;

	/**
	 * The manager keeps every stored position inside the selection; setPoint and corner changes
	 * enforce this.
	 */
	private final Map<EditorPoint, BlockPos> points = new EnumMap<>(EditorPoint.class);

	/**
	 * Marker entities spawned by the server that show floating text in-world.
	 */
	private final Map<String, UUID> labelEntities = new HashMap<>();

	public boolean active() {
		return active;
	}

	public void active(boolean v) {
		this.active = v;
	}

	public String structureName() {
		return structureName;
	}

	public void structureName(String n) {
		this.structureName = n == null ? "" : n;
	}

	public BlockPos corner1() {
		return corner1;
	}

	public void corner1(BlockPos p) {
		this.corner1 = p;
	}

	public BlockPos corner2() {
		return corner2;
	}

	public void corner2(BlockPos p) {
		this.corner2 = p;
	}

	public boolean includeEntities() {
		return includeEntities;
	}

	public void includeEntities(boolean v) {
		this.includeEntities = v;
	}

	public EditorArenaMode arenaMode() {
		return arenaMode;
	}

	public void arenaMode(EditorArenaMode mode) {
		this.arenaMode = (mode == null) ? EditorArenaMode.DOUBLES : mode;
	}

	/**
	 * Returns the live map, so clear() or put() by callers changes this session.
	 */
	public Map<EditorPoint, BlockPos> points() {
		return points;
	}

	public Map<String, UUID> labelEntities() {
		return labelEntities;
	}

	public boolean hasSelection() {
		return corner1 != null && corner2 != null;
	}

	/**
	 * The minimum is taken per axis. Corners (5,70,-3) and (1,64,2) give min (1,64,-3) and max
	 * (5,70,2), whichever corner was clicked first.
	 */
	public Optional<BlockPos> minCorner() {
		if (!hasSelection())
			return Optional.empty();
		return Optional.of(new BlockPos(
				Math.min(corner1.getX(), corner2.getX()),
				Math.min(corner1.getY(), corner2.getY()),
				Math.min(corner1.getZ(), corner2.getZ())));
	}

	public Optional<BlockPos> maxCorner() {
		if (!hasSelection())
			return Optional.empty();
		return Optional.of(new BlockPos(
				Math.max(corner1.getX(), corner2.getX()),
				Math.max(corner1.getY(), corner2.getY()),
				Math.max(corner1.getZ(), corner2.getZ())));
	}

	/**
	 * Inclusive on all six faces; false when either corner or pos is null.
	 */
	public boolean insideSelection(BlockPos pos) {
		if (!hasSelection() || pos == null)
			return false;
		BlockPos min = minCorner().orElse(null);
		BlockPos max = maxCorner().orElse(null);
		if (min == null || max == null)
			return false;
		return pos.getX() >= min.getX() && pos.getX() <= max.getX()
				&& pos.getY() >= min.getY() && pos.getY() <= max.getY()
				&& pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
	}

	/**
	 * Seven markers in DOUBLES and five in SINGLES, each second Pokémon right after that team's
	 * first.
	 */
	public List<EditorPoint> requiredPointOrder() {
		List<EditorPoint> order = new ArrayList<>();
		order.add(EditorPoint.TEAM_A_TRAINER_1);
		order.add(EditorPoint.TEAM_B_TRAINER_1);
		order.add(EditorPoint.TEAM_A_POKEMON_1);
		if (arenaMode == EditorArenaMode.DOUBLES)
			order.add(EditorPoint.TEAM_A_POKEMON_2);
		order.add(EditorPoint.TEAM_B_POKEMON_1);
		if (arenaMode == EditorArenaMode.DOUBLES)
			order.add(EditorPoint.TEAM_B_POKEMON_2);
		order.add(EditorPoint.SPECTATORS);
		return order;
	}

	/**
	 * Returns the first required marker that is absent or null, in the order above, or null once
	 * all are set.
	 */
	public EditorPoint nextUnsetPoint() {
		for (EditorPoint p : requiredPointOrder()) {
			if (!points.containsKey(p) || points.get(p) == null)
				return p;
		}
		return null;
	}

	public boolean allRequiredPointsSet() {
		return nextUnsetPoint() == null;
	}

	/**
	 * Leaves arenaMode unchanged and clears the label map without touching any spawned entities.
	 */
	public void clearForNew(String name) {
		this.active = false;
		this.structureName(name);
		this.corner1 = null;
		this.corner2 = null;
		this.includeEntities = false;
		this.points.clear();
		this.labelEntities.clear();
	}

	/**
	 * Drops the two second-Pokémon markers only in SINGLES; in DOUBLES nothing changes.
	 */
	public void pruneForMode() {
		if (arenaMode == EditorArenaMode.SINGLES) {
			points.remove(EditorPoint.TEAM_A_POKEMON_2);
			points.remove(EditorPoint.TEAM_B_POKEMON_2);
		}
	}

	@Override
	public String toString() {
		return "StructureEditorSession{" +
				"active=" + active +
				", structureName='" + structureName + '\'' +
				", arenaMode=" + arenaMode +
				", corner1=" + corner1 +
				", corner2=" + corner2 +
				", includeEntities=" + includeEntities +
				", points=" + points.keySet().stream().map(Enum::name).collect(Collectors.joining(",")) +
				'}';
	}
}
