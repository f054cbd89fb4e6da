/*
 * Keeps one structure-editor session per player, in a concurrent map keyed by player UUID, and
 * applies every editor command to it on the server. Each command that changes the session checks
 * that the editor is active, applies the change, drops that player's cached selection stats, and
 * then calls sendState. sendState pushes the editor state, fresh or cached stats, and the in-world
 * label sync to the client. Saving checks the name and refuses an existing gym folder. It then
 * hands validation and disk writes to StructureIO and ends the session only when that succeeds.
 */
package com.nortevan.cobblemoncinematics.structureedit;

import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.editor.S2CEditorStatePayload;
import com.nortevan.cobblemoncinematics.network.payload.editor.S2CSelectionStatsPayload;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Server-side authority for the Structure Editor.
 *
 * <p>Invariants enforced here:</p>
 * <ul>
 *   <li>Points may only be set INSIDE the selection.</li>
 *   <li>Changing corners prunes any now-outside points.</li>
 *   <li>Switching between SINGLES and DOUBLES clears all set points.</li>
 * </ul>
 */
public final class StructureEditorManager {

    /**
     * Sessions outlive stop(); only onPlayerLogout removes an entry, so a stopped session keeps
     * its corners and points until the next start.
     */
    private static final Map<UUID, StructureEditorSession> SESSIONS = new ConcurrentHashMap<>();

    /** Cached stats per player so repeated state pushes don't rescan the selection. */
    private static final Map<UUID, S2CSelectionStatsPayload> STATS_CACHE = new ConcurrentHashMap<>();

    private StructureEditorManager() {}

    /**
     * Returns null for a player who never started the editor or who has logged out; public callers
     * must handle that.
     */
    public static StructureEditorSession getSession(ServerPlayer sp) {
        return SESSIONS.get(sp.getUUID());
    }

    /**
     * Used by the toggle and setter commands, so calling them before start() throws
     * IllegalStateException instead of silently doing nothing.
     */
    private static StructureEditorSession requireSession(ServerPlayer sp) {
        StructureEditorSession s = getSession(sp);
        if (s == null) throw new IllegalStateException("No editor session for player");
        return s;
    }

    /**
     * Start a clean editor session for the player.
     * <p>
     * Wipes runtime state (corners, points, flags) so the player always starts fresh.
     */
    public static void start(ServerPlayer sp) {
        // An existing session object is reused rather than replaced, so its label-entity map is
        // still there for the cleanup call below.
        StructureEditorSession session = getSession(sp);
        if (session == null) {
            session = new StructureEditorSession();
            SESSIONS.put(sp.getUUID(), session);
        }

        // Ensure no old display entities are left behind.
        if (sp.level() instanceof ServerLevel sl) {
            com.nortevan.cobblemoncinematics.structureedit.EditorTextDisplays.cleanup(sl, session);
        }

        session.active(true);
        session.structureName("");

        session.corner1(null);
        session.corner2(null);

        session.includeEntities(false);
        // Every fresh start resets to DOUBLES, the mode that requires all seven markers.
        session.arenaMode(EditorArenaMode.DOUBLES);

        session.points().clear();

        // Dropping the cache before sendState makes the pushed stats describe the now-empty
        // selection instead of the previous one.
        STATS_CACHE.remove(sp.getUUID());

        sendState(sp);
    }

    /**
     * start(sp) has already sent a state with an empty name, so the name is set afterwards and a
     * second push, with the cache cleared again, carries it; a null name becomes "".
     */
    public static void start(ServerPlayer sp, String name) {
        start(sp);
        StructureEditorSession session = getSession(sp);
        if (session == null) return;
        session.structureName(name == null ? "" : name);
        STATS_CACHE.remove(sp.getUUID());
        sendState(sp);
    }

    /**
     * Only deactivates: corners and points stay in the session. The sendState that follows
     * computes all-zero stats for the inactive session, and that result stays cached until the
     * next removal.
     */
    public static void stop(ServerPlayer sp) {
        StructureEditorSession session = getSession(sp);
        if (session == null) return;
        session.active(false);
        STATS_CACHE.remove(sp.getUUID());
        sendState(sp);
    }

    public static void onPlayerLogout(ServerPlayer sp) {
        // Clean up any leftover editor displays/sessions so the player can rejoin cleanly.
        StructureEditorSession session = getSession(sp);
        if (session != null) {
            // Cleans up in every level of the server, not only the player's current one, before
            // the session is forgotten.
            for (net.minecraft.server.level.ServerLevel lvl : sp.server.getAllLevels()) {
                EditorTextDisplays.cleanup(lvl, session);
                // Extra safety: purge any editor text displays owned by this player.
                EditorTextDisplays.purgeOwned(lvl, sp.getUUID());
            }
        }
        // Removal runs even when no session existed, so both maps are always clear of this player
        // afterwards.
        SESSIONS.remove(sp.getUUID());
        STATS_CACHE.remove(sp.getUUID());
    }

    public static void toggleMode(ServerPlayer sp) {
        StructureEditorSession session = requireSession(sp);
        if (!session.active()) return;
        // A two-way flip: DOUBLES becomes SINGLES and anything else becomes DOUBLES.
        EditorArenaMode next = (session.arenaMode() == EditorArenaMode.DOUBLES)
                ? EditorArenaMode.SINGLES
                : EditorArenaMode.DOUBLES;
        session.arenaMode(next);

        // The mode changes the required set. Clear markers to avoid confusion
        session.points().clear();
        STATS_CACHE.remove(sp.getUUID());
        sendState(sp);
    }

    public static void setIncludeEntities(ServerPlayer sp, boolean v) {
        StructureEditorSession session = requireSession(sp);
        if (!session.active()) return;
        session.includeEntities(v);
        STATS_CACHE.remove(sp.getUUID());
        sendState(sp);
    }

    public static void setCorner(ServerPlayer sp, int which, BlockPos pos) {
        StructureEditorSession session = requireSession(sp);
        if (!session.active()) return;
        // Any value of which other than 1 sets corner2. A null pos leaves the selection
        // incomplete, and the pruning below then does nothing.
        if (which == 1) session.corner1(pos);
        else session.corner2(pos);

        // Prune now-outside points.
        dropPointsOutsideSelection(session);

        STATS_CACHE.remove(sp.getUUID());
        sendState(sp);
    }

    /**
     * Network-friendly alias.
     */
    public static void handleSetPoint(ServerPlayer sp, EditorPoint pt, BlockPos pos) {
        setPoint(sp, pt, pos);
    }

    public static void setPoint(ServerPlayer sp, EditorPoint pt, BlockPos pos) {
        StructureEditorSession session = requireSession(sp);
        if (!session.active()) return;

        // In SINGLES the second Pokémon markers are ignored without any message, which keeps the
        // SINGLES point set from growing them again.
        if (session.arenaMode() == EditorArenaMode.SINGLES
                && (pt == EditorPoint.TEAM_A_POKEMON_2 || pt == EditorPoint.TEAM_B_POKEMON_2)) return;

        // Validation: must be inside selection
        if (!session.hasSelection() || !session.insideSelection(pos)) return;

        session.points().put(pt, pos);
        STATS_CACHE.remove(sp.getUUID());
        sendState(sp);
    }

    /**
     * Removes entries whose position is null or lies outside the inclusive min/max box. With an
     * incomplete selection nothing is removed, so points set earlier survive a cleared corner.
     */
    private static void dropPointsOutsideSelection(StructureEditorSession session) {
        if (session == null || !session.hasSelection()) return;
        java.util.Optional<BlockPos> minOpt = session.minCorner();
        java.util.Optional<BlockPos> maxOpt = session.maxCorner();
        if (minOpt.isEmpty() || maxOpt.isEmpty()) return;
        BlockPos min = minOpt.get();
        BlockPos max = maxOpt.get();
        java.util.Iterator<java.util.Map.Entry<EditorPoint, BlockPos>> it = session.points().entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<EditorPoint, BlockPos> e = it.next();
            BlockPos p = e.getValue();
            if (p == null) {
                it.remove();
                continue;
            }
            boolean inside =
                    p.getX() >= min.getX() && p.getX() <= max.getX()
                    && p.getY() >= min.getY() && p.getY() <= max.getY()
                    && p.getZ() >= min.getZ() && p.getZ() <= max.getZ();
            if (!inside) {
                it.remove();
            }
        }
    }

    /**
     * Works without a session too: it then sends an inactive state with an empty name, no corners,
     * DOUBLES and no points.
     */
    public static void sendState(ServerPlayer sp) {
        StructureEditorSession session = getSession(sp);
        boolean active = session != null && session.active();

        String name = session != null ? safe(session.structureName()) : "";
        BlockPos c1 = null;
        BlockPos c2 = null;
        java.util.Optional<BlockPos> minOpt = session != null ? session.minCorner() : java.util.Optional.empty();
        java.util.Optional<BlockPos> maxOpt = session != null ? session.maxCorner() : java.util.Optional.empty();
        // With both corners set, the client receives the normalized min and max instead of the raw
        // clicks. Otherwise it gets the raw corners, where one or both may be null.
        if (minOpt.isPresent() && maxOpt.isPresent()) {
            c1 = minOpt.get();
            c2 = maxOpt.get();
        } else if (session != null) {
            c1 = session.corner1();
            c2 = session.corner2();
        }
        boolean includeEntities = session != null && session.includeEntities();
        EditorArenaMode mode = session != null ? session.arenaMode() : EditorArenaMode.DOUBLES;

        // Works on a copy so the SINGLES pruning below changes only the packet, never the
        // session's map.
        Map<EditorPoint, BlockPos> pts = new EnumMap<>(EditorPoint.class);
        if (session != null) pts.putAll(session.points());

        // Prune irrelevant points from state packet
        if (mode == EditorArenaMode.SINGLES) {
            pts.remove(EditorPoint.TEAM_A_POKEMON_2);
            pts.remove(EditorPoint.TEAM_B_POKEMON_2);
        }

        ModNetworking.sendToPlayer(sp, new S2CEditorStatePayload(active, name, c1, c2, includeEntities, mode, pts));

        // Also push stats if we have a server level
        if (sp.level() instanceof ServerLevel sl) {
            // Stats are pushed even for an inactive session; computeStatsInternal then yields
            // zeros.
            ModNetworking.sendToPlayer(sp, computeStats(sp, sl));
        }

        // Floating in-world text for markers.
        if (active && (sp.level() instanceof ServerLevel sl) && session != null) {
            // Label sync runs only while the editor is active, so stopping leaves display cleanup
            // to start, logout or save.
            EditorTextDisplays.sync(sl, sp, session);
        }
    }

    private static String safe(String s) {
        return s == null ? "" : s;
    }

    /**
     * Computes stats only when the player has no cached entry; every mutating command removes the
     * entry first, so an unchanged session reuses the earlier scan on repeated pushes.
     */
    private static S2CSelectionStatsPayload computeStats(ServerPlayer sp, ServerLevel level) {
        return STATS_CACHE.computeIfAbsent(sp.getUUID(), ignored -> computeStatsInternal(sp, level));
    }

    private static S2CSelectionStatsPayload computeStatsInternal(ServerPlayer sp, ServerLevel level) {
        StructureEditorSession session = getSession(sp);
        if (session == null || !session.active()) return new S2CSelectionStatsPayload(0, 0, 0, false);
        BlockPos min = session.minCorner().orElse(null);
        BlockPos max = session.maxCorner().orElse(null);
        if (min == null || max == null) return new S2CSelectionStatsPayload(0, 0, 0, false);

        // Sizes are inclusive. Corners x=2 and x=5 give sx = 4; volume is built in long arithmetic
        // so large boxes cannot overflow int.
        int sx = (max.getX() - min.getX()) + 1;
        int sy = (max.getY() - min.getY()) + 1;
        int sz = (max.getZ() - min.getZ()) + 1;
        long volume = 1L * sx * sy * sz;

        // Hard-cap scans: large selections can hitch the server.
        final long HARD_CAP = 2_500_000L;
        // Example: 200×64×200 = 2,560,000 blocks exceeds 2,500,000, so capped is true and only the
        // first 2,500,000 positions are scanned.
        boolean capped = volume > HARD_CAP;
        long limit = capped ? HARD_CAP : volume;

        int nonAir = 0;
        long scanned = 0;

        outer:
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    // Positions are visited with x outermost and z innermost. After the limit,
                    // nonAir counts only the part already scanned, while volume still reports the
                    // full box.
                    if (scanned++ >= limit) break outer;
                    BlockState st = level.getBlockState(new BlockPos(x, y, z));
                    if (!st.isAir()) nonAir++;
                }
            }
        }

        int entityCount = 0;
        if (session.includeEntities()) {
            // Exclude the editor's floating text displays so they don't pollute stats.
            Set<UUID> labelUuids = new HashSet<>(session.labelEntities().values());
            // The box extends one block past max on each axis so that entities standing in the
            // last block row are included.
            AABB box = new AABB(min.getX(), min.getY(), min.getZ(), max.getX() + 1, max.getY() + 1, max.getZ() + 1);
            List<Entity> entities = level.getEntities((Entity) null, box,
                    e -> !(e instanceof ServerPlayer) && !labelUuids.contains(e.getUUID()));
            entityCount = entities.size();
        }

        return new S2CSelectionStatsPayload(volume, nonAir, entityCount, capped);
    }

    /**
     * Save using the currently-typed name ({@link StructureEditorSession#structureName()}).
     */
    public static void save(ServerPlayer sp) {
        StructureEditorSession session = getSession(sp);
        // Reports failures in the action bar and returns; the explicit-name path is saveAs.
        if (session == null || !session.active()) {
            sp.displayClientMessage(failure("Editor is not active."), true);
            return;
        }
        String name = session.structureName();
        if (name == null || name.isBlank()) {
            sp.displayClientMessage(failure("You must provide a name. Use /gym structure save <name>."), true);
            return;
        }
        saveAs(sp, name);
    }

    /**
     * Save to an explicit name. Refuses to overwrite an existing gym.
     */
    public static void saveAs(ServerPlayer sp, String name) {
        StructureEditorSession session = getSession(sp);
        if (session == null || !session.active()) {
            sp.displayClientMessage(failure("Editor is not active."), true);
            return;
        }
        if (!(sp.level() instanceof ServerLevel sl)) {
            sp.displayClientMessage(failure("Not in a server level."), true);
            return;
        }

        // The name is trimmed before checking. The pattern admits no slash, backslash or dot, so
        // StructureIO.sanitizeGymName cannot reject a name that passes here.
        name = name == null ? "" : name.trim();
        if (name.isBlank()) {
            sp.displayClientMessage(failure("Name cannot be empty."), true);
            return;
        }
        if (!name.matches("[A-Za-z0-9_\\-]+")) {
            sp.displayClientMessage(failure("Name can only contain letters, numbers, _ and -."), true);
            return;
        }

        // Refuse overwrite
        try {
            java.nio.file.Path existing = StructureIO.gymFolder(name);
            // Only the folder's existence is checked; any existing gyms/<name>/ folder blocks the
            // save, even if it contains no files.
            if (java.nio.file.Files.exists(existing)) {
                sp.displayClientMessage(failure("Gym '" + name + "' already exists. Save with another name."), true);
                return;
            }
        } catch (Exception ex) {
            sp.displayClientMessage(failure("Unable to check gym folder: " + ex.getMessage()), true);
            return;
        }

        // Persist the chosen name into the session (for downstream config export / persistence).
        String oldName = session.structureName();
        // The name goes into the session first because StructureIO.save takes the folder and file
        // names from session.structureName().
        session.structureName(name);
        STATS_CACHE.remove(sp.getUUID());

        try {
            // Exporting first validates the size and required points and throws before any
            // displays are removed or files written. Cleanup then runs before the template
            // captures the world.
            GymStructureConfig cfg = StructureIO.exportConfig(sl, session);
            EditorTextDisplays.cleanup(sl, session);
            StructureIO.save(sl, session, cfg);
            sp.displayClientMessage(success("Saved structure: " + name), true);
            // Ending the session happens only after both files are written; on failure the session
            // stays active with its old name, so the player can fix the problem and retry.
            stop(sp);
        } catch (java.io.IOException e) {
            // Revert rename on failure so UI stays consistent.
            session.structureName(oldName);
            sp.displayClientMessage(failure("Save failed: " + e.getMessage()), true);
        } catch (Exception e) {
            session.structureName(oldName);
            sp.displayClientMessage(failure("Save failed: " + e), true);
        }
    }

    private static net.minecraft.network.chat.Component success(String s) {
        return net.minecraft.network.chat.Component.literal(s).withStyle(net.minecraft.ChatFormatting.GREEN);
    }

    private static net.minecraft.network.chat.Component failure(String s) {
        return net.minecraft.network.chat.Component.literal(s).withStyle(net.minecraft.ChatFormatting.RED);
    }
}
