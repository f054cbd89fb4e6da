package com.nortevan.cobblemoncinematics.structureedit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

/**
 * Per-player floating 3D labels for the current editor session.
 *
 * Labels carry {@link #TAG_EDITOR_LABEL} plus an owner tag, so leftover entities can be
 * found by tag scans even when the session no longer tracks their UUIDs.
 *
 * Lifecycle:
 *   - Spawned/synced from a per-player periodic tick (every SYNC_EVERY_TICKS).
 *   - When the session tracks no labels, tagged labels owned by the player are purged
 *     from every level, at most once per cooldown window.
 *   - Labels whose key is no longer wanted are discarded on each sync.
 *   - cleanup() discards every TextDisplay tracked by the session.
 */
public final class EditorTextDisplays {

    public static final String TAG_EDITOR_LABEL = "ccc_editor_label";
    public static final String TAG_OWNER_PREFIX = "ccc_editor_owner:";

    /** Re-sync cadence in ticks. 5 = 4 Hz. */
    private static final int SYNC_EVERY_TICKS = 5;

    private EditorTextDisplays() {}

    /** Tracks the last tick when we did a full orphan purge for each player session. */
    private static final Map<UUID, Integer> LAST_OWNER_PURGE_TICK = new HashMap<>();
    private static final int OWNER_PURGE_COOLDOWN_TICKS = 60;

    public static void sync(ServerLevel level, ServerPlayer player, StructureEditorSession session) {
        if (session == null || !session.active()) {
            if (session != null) cleanup(level, session);
            return;
        }
        if (player.tickCount % SYNC_EVERY_TICKS != 0) return;

        // Purge orphaned labels owned by this player, rate-limited by a cooldown.
        maybePurgeOwnedAllLevels(player, session);

        // --- 1) upsert all current labels ---
        Map<String, UUID> labels = session.labelEntities();
        Set<String> desired = new HashSet<>();

        for (var e : session.points().entrySet()) {
            EditorPoint pt = e.getKey();
            // Singles mode skips the second Pokemon slot — no label
            if (session.arenaMode() == EditorArenaMode.SINGLES
                    && (pt == EditorPoint.TEAM_A_POKEMON_2 || pt == EditorPoint.TEAM_B_POKEMON_2)) {
                continue;
            }
            BlockPos p = e.getValue();
            if (p == null) continue;
            String key = "PT_" + pt.name();
            desired.add(key);
            spawnOrMove(level, labels, key, player.getUUID(), p.getX() + 0.5, p.getY() + 1.85, p.getZ() + 0.5, labelComponent(pt));
        }
        if (session.corner1() != null) {
            String key = "C1";
            desired.add(key);
            BlockPos p = session.corner1();
            spawnOrMove(level, labels, key, player.getUUID(), p.getX() + 0.5, p.getY() + 1.85, p.getZ() + 0.5, Component.literal("Corner 1"));
        }
        if (session.corner2() != null) {
            String key = "C2";
            desired.add(key);
            BlockPos p = session.corner2();
            spawnOrMove(level, labels, key, player.getUUID(), p.getX() + 0.5, p.getY() + 1.85, p.getZ() + 0.5, Component.literal("Corner 2"));
        }

        // --- 2) discard any session-tracked labels that no longer have a desired key ---
        Iterator<Map.Entry<String, UUID>> it = labels.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            if (!desired.contains(en.getKey())) {
                Entity ent = level.getEntity(en.getValue());
                if (ent != null) ent.discard();
                it.remove();
            }
        }
    }

    public static void cleanup(ServerLevel level, StructureEditorSession session) {
        Map<String, UUID> labels = session.labelEntities();
        if (labels == null || labels.isEmpty()) return;
        for (UUID id : labels.values()) {
            Entity e = level.getEntity(id);
            if (e != null) e.discard();
        }
        labels.clear();
    }

    /**
     * Discards every TextDisplay tagged {@link #TAG_EDITOR_LABEL} in the given level.
     * @return number of entities discarded (for logging).
     */
    public static int purgeAll(ServerLevel level) {
        int removed = 0;
        AABB all = new AABB(-30_000_000, -2048, -30_000_000, 30_000_000, 4096, 30_000_000);
        List<Display.TextDisplay> displays = level.getEntitiesOfClass(
                Display.TextDisplay.class,
                all,
                d -> d.getTags().contains(TAG_EDITOR_LABEL)
        );
        for (Entity e : displays) {
            e.discard();
            removed++;
        }
        return removed;
    }

    /**
     * Discards every tagged TextDisplay in the given level that carries this owner's tag.
     * @return number of entities discarded.
     */
    public static int purgeOwned(ServerLevel level, UUID owner) {
        int removed = 0;
        AABB all = new AABB(-30_000_000, -2048, -30_000_000, 30_000_000, 4096, 30_000_000);
        List<Display.TextDisplay> displays = level.getEntitiesOfClass(
                Display.TextDisplay.class,
                all,
                d -> d.getTags().contains(TAG_EDITOR_LABEL) && hasOwnerTag(d, owner)
        );
        for (Entity e : displays) {
            e.discard();
            removed++;
        }
        return removed;
    }

    /** Runs {@link #purgeOwned} on every server level, at most once per cooldown window. */
    private static void maybePurgeOwnedAllLevels(ServerPlayer player, StructureEditorSession session) {
        // Do the heavy scan only when the session currently tracks no label UUIDs.
        Map<String, UUID> labels = session.labelEntities();
        if (labels != null && !labels.isEmpty()) return;

        int now = player.server.getTickCount();
        UUID owner = player.getUUID();

        int last = LAST_OWNER_PURGE_TICK.getOrDefault(owner, Integer.MIN_VALUE);
        if ((long) now - last < OWNER_PURGE_COOLDOWN_TICKS) return;

        LAST_OWNER_PURGE_TICK.put(owner, now);
        for (ServerLevel lvl : player.server.getAllLevels()) {
            purgeOwned(lvl, owner);
        }
    }

    private static void spawnOrMove(ServerLevel level, Map<String, UUID> labels, String key,
                                    UUID owner, double x, double y, double z, Component text) {
        Entity existing = null;
        UUID existingId = labels.get(key);
        if (existingId != null) existing = level.getEntity(existingId);
        // A label left in the level its owner came from is discarded there before one is spawned here
        if (existingId != null && existing == null) {
            for (ServerLevel other : level.getServer().getAllLevels()) {
                Entity stale = other.getEntity(existingId);
                if (stale != null) stale.discard();
            }
        }

        if (existing instanceof Display.TextDisplay td && !td.isRemoved()) {
            td.teleportTo(x, y, z);
            // ensure the entity still carries the editor label tag
            if (!td.getTags().contains(TAG_EDITOR_LABEL)) td.addTag(TAG_EDITOR_LABEL);
            replaceOwnerTag(td, owner);
            return;
        }

        Display.TextDisplay created = EntityType.TEXT_DISPLAY.create(level);
        if (created == null) return;

        CompoundTag tag = new CompoundTag();
        tag.putString("text", Component.Serializer.toJson(text, level.registryAccess()));
        tag.putString("billboard", "center");
        tag.putInt("background", 0x00000000);
        tag.putByte("text_opacity", (byte) -1);
        tag.putBoolean("shadow", false);
        tag.putBoolean("see_through", true);
        created.load(tag);

        created.moveTo(x, y, z, 0.0f, 0.0f);
        created.addTag(TAG_EDITOR_LABEL);
        replaceOwnerTag(created, owner);
        level.addFreshEntity(created);
        labels.put(key, created.getUUID());
    }

    private static boolean hasOwnerTag(Entity entity, UUID owner) {
        return entity.getTags().contains(ownerTag(owner));
    }

    private static void replaceOwnerTag(Entity entity, UUID owner) {
        // Remove any prior owner tags so a moved label can only belong to its current owner.
        List<String> toRemove = new ArrayList<>();
        for (String tag : entity.getTags()) {
            if (tag.startsWith(TAG_OWNER_PREFIX)) toRemove.add(tag);
        }
        for (String tag : toRemove) entity.removeTag(tag);
        entity.addTag(ownerTag(owner));
    }

    private static String ownerTag(UUID owner) {
        return TAG_OWNER_PREFIX + owner;
    }

    private static Component labelComponent(EditorPoint pt) {
        String label = switch (pt) {
            case TEAM_A_TRAINER_1 -> "Team A Trainer";
            case TEAM_B_TRAINER_1 -> "Team B Trainer";
            case TEAM_A_POKEMON_1 -> "Team A Pokemon 1";
            case TEAM_A_POKEMON_2 -> "Team A Pokemon 2";
            case TEAM_B_POKEMON_1 -> "Team B Pokemon 1";
            case TEAM_B_POKEMON_2 -> "Team B Pokemon 2";
            case SPECTATORS -> "Spectators";
        };
        int rgb = colorFor(pt);
        return Component.literal(label).withStyle(s -> s.withColor(rgb));
    }

    private static int colorFor(EditorPoint pt) {
        String n = pt.name();
        if (n.startsWith("TEAM_A")) return 0x6FA8FF;
        if (n.startsWith("TEAM_B")) return 0xFF6F6F;
        if (n.contains("SPECT")) return 0xFFD36F;
        return 0xFFFFFF;
    }
}
