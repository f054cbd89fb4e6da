/*
 * Persists gym state in the overworld's saved data. It holds each player's last position in the
 * overworld, the nether and the end. For each plot index it also holds whether the plot is active,
 * its owner, its creation time, its scheduled closing tick and its gym name. Each setter marks the
 * data dirty so the game writes it on the next save, and save and load convert each map to and
 * from a list of small compound tags. get returns one shared instance per server, so all callers
 * see the same maps.
 */
package com.nortevan.cobblemoncinematics.gym.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class GymRepository extends SavedData {
    /**
     * Name under which the data is stored in the overworld data storage; changing it means
     * existing saved state is no longer found.
     */
    private static final String DATA_NAME = "cobblemon_cinematic_combat_gym";

    /**
     * Last known location per player UUID, one map per vanilla dimension, so a player can have an
     * entry in each.
     */
    private final Map<UUID, DimLocation> overworld = new HashMap<>();
    private final Map<UUID, DimLocation> nether = new HashMap<>();
    private final Map<UUID, DimLocation> end = new HashMap<>();

    // plot index -> active
    private final Map<Integer, Boolean> plotActive = new HashMap<>();

    // plot index -> owner
    private final Map<Integer, UUID> plotOwner = new HashMap<>();

    // plot index -> created time (ms)
    private final Map<Integer, Long> plotCreatedMs = new HashMap<>();

    // plot index -> tick at which the plot is scheduled to close (absent = not scheduled)
    private final Map<Integer, Long> plotClosingAtTick = new HashMap<>();

    // plot index -> gym name
    private final Map<Integer, String> plotGymName = new HashMap<>();

    public static GymRepository get(MinecraftServer server) {
        SavedData.Factory<GymRepository> factory = new SavedData.Factory<>(
            GymRepository::new,
            GymRepository::load,
            null // mod data: no game data fixer applies
        );
        // Loads the stored data through load on first use, or creates an empty repository if none
        // exists; later calls get the cached instance.
        return server.overworld().getDataStorage().computeIfAbsent(factory, DATA_NAME);
    }

    public void updateLastVanillaLocation(ServerPlayer player) {
        // Only the three vanilla dimensions are recorded; in any other dimension no map changes,
        // though the data is still marked dirty.
        if (player.level().dimension() == Level.OVERWORLD) {
            overworld.put(player.getUUID(), DimLocation.from(player));
        } else if (player.level().dimension() == Level.NETHER) {
            nether.put(player.getUUID(), DimLocation.from(player));
        } else if (player.level().dimension() == Level.END) {
            end.put(player.getUUID(), DimLocation.from(player));
        }
        setDirty();
    }

    /**
     * Each getter returns null when the player has no stored location for that dimension.
     */
    public DimLocation getOverworld(UUID playerId) { return overworld.get(playerId); }
    public DimLocation getNether(UUID playerId) { return nether.get(playerId); }
    public DimLocation getEnd(UUID playerId) { return end.get(playerId); }

    public boolean isPlotActive(int plotIndex) {
        // Plots with no entry count as inactive.
        return plotActive.getOrDefault(plotIndex, false);
    }

    public void setPlotActive(int plotIndex, boolean active) {
        // Setting false keeps an entry holding false rather than removing it;
        // getActivePlotsSnapshot and findEarliestAvailablePlot both treat that entry as inactive.
        plotActive.put(plotIndex, active);
        setDirty();
    }

    public UUID getPlotOwner(int plotIndex) {
        return plotOwner.get(plotIndex);
    }

    public void setPlotOwner(int plotIndex, UUID owner) {
        // A null owner removes the entry, which keeps nulls out of the map.
        if (owner == null) {
            plotOwner.remove(plotIndex);
        } else {
            plotOwner.put(plotIndex, owner);
        }
        setDirty();
    }

    public long getPlotCreatedMs(int plotIndex) {
        // Returns 0 when no creation time was recorded.
        return plotCreatedMs.getOrDefault(plotIndex, 0L);
    }

    public void setPlotCreated(int plotIndex, long createdMs, UUID owner) {
        plotCreatedMs.put(plotIndex, createdMs);
        // Also sets or clears the owner, so passing a null owner removes any previous one.
        setPlotOwner(plotIndex, owner);
        setDirty();
    }

    public Long getPlotClosingAt(int plotIndex) {
        // Boxed so that null can mean no close is scheduled.
        return plotClosingAtTick.get(plotIndex);
    }

    public void setPlotClosingAt(int plotIndex, long closingAtTick) {
        plotClosingAtTick.put(plotIndex, closingAtTick);
        setDirty();
    }

    public void clearPlotClosingAt(int plotIndex) {
        plotClosingAtTick.remove(plotIndex);
        setDirty();
    }

    public boolean hasAnyClosingPlots() {
        return !plotClosingAtTick.isEmpty();
    }

    public Set<Integer> getClosingPlotsSnapshot() {
        // Returned as a copy so callers can clear closing entries while iterating over it.
        return new HashSet<>(plotClosingAtTick.keySet());
    }

    public List<Integer> getActivePlotsSnapshot() {
        // Sorted for deterministic cleanup on server start.
        ArrayList<Integer> out = new ArrayList<>();
        for (var e : plotActive.entrySet()) {
            // Only entries set to true are included, so plots marked false are skipped.
            if (Boolean.TRUE.equals(e.getValue())) out.add(e.getKey());
        }
        // Example: the flags {3: true, 0: true, 1: false} give [0, 3].
        out.sort(Comparator.naturalOrder());
        return out;
    }

    // Gym name tracking per plot
    public String getPlotGymName(int plotIndex) {
        return plotGymName.get(plotIndex);
    }

    public void setPlotGymName(int plotIndex, String gymName) {
        // Null or blank names remove the entry, so a stored name is never null.
        if (gymName == null || gymName.isBlank()) {
            plotGymName.remove(plotIndex);
        } else {
            plotGymName.put(plotIndex, gymName);
        }
        setDirty();
    }

    public void clearPlotGymName(int plotIndex) {
        plotGymName.remove(plotIndex);
        setDirty();
    }

    private static GymRepository load(CompoundTag tag, HolderLookup.Provider provider) {
        // Each read first clears its map and leaves it empty when its key is missing, so data
        // lacking a given key still loads.
        GymRepository data = new GymRepository();
        readDimMap(tag, "overworld", data.overworld);
        readDimMap(tag, "nether", data.nether);
        readDimMap(tag, "end", data.end);
        readIntBoolMap(tag, "plotActive", data.plotActive);
        readIntUuidMap(tag, "plotOwner", data.plotOwner);
        readIntLongMap(tag, "plotCreatedMs", data.plotCreatedMs);

        readIntLongMap(tag, "plotClosingAtTick", data.plotClosingAtTick);
        readIntStringMap(tag, "plotGymName", data.plotGymName);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        writeDimMap(tag, "overworld", overworld);
        writeDimMap(tag, "nether", nether);
        writeDimMap(tag, "end", end);
        writeIntBoolMap(tag, "plotActive", plotActive);
        writeIntUuidMap(tag, "plotOwner", plotOwner);
        writeIntLongMap(tag, "plotCreatedMs", plotCreatedMs);

        writeIntLongMap(tag, "plotClosingAtTick", plotClosingAtTick);
        writeIntStringMap(tag, "plotGymName", plotGymName);
        return tag;
    }

    private static void writeDimMap(CompoundTag root, String key, Map<UUID, DimLocation> map) {
        ListTag list = new ListTag();
        for (var e : map.entrySet()) {
            CompoundTag t = new CompoundTag();
            // Each entry becomes a compound holding the player UUID and the location's own tag.
            t.putUUID("uuid", e.getKey());
            t.put("loc", e.getValue().toTag());
            list.add(t);
        }
        root.put(key, list);
    }

    private static void readDimMap(CompoundTag root, String key, Map<UUID, DimLocation> out) {
        out.clear();
        // The key must hold a list; otherwise the map stays empty.
        if (!root.contains(key, Tag.TAG_LIST)) return; // ListTag
        ListTag list = root.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            UUID id = t.getUUID("uuid");
            DimLocation loc = DimLocation.fromTag(t.getCompound("loc"));
            out.put(id, loc);
        }
    }

    private static void writeIntBoolMap(CompoundTag root, String key, Map<Integer, Boolean> map) {
        ListTag list = new ListTag();
        for (var e : map.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putInt("k", e.getKey());
            // A null value would be written as false.
            t.putBoolean("v", Boolean.TRUE.equals(e.getValue()));
            list.add(t);
        }
        root.put(key, list);
    }

    private static void readIntBoolMap(CompoundTag root, String key, Map<Integer, Boolean> out) {
        out.clear();
        if (!root.contains(key, Tag.TAG_LIST)) return;
        ListTag list = root.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            out.put(t.getInt("k"), t.getBoolean("v"));
        }
    }

    private static void writeIntUuidMap(CompoundTag root, String key, Map<Integer, UUID> map) {
        ListTag list = new ListTag();
        for (var e : map.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putInt("k", e.getKey());
            // Values are never null here, because setPlotOwner removes null owners and loading
            // reads UUIDs back directly.
            t.putUUID("v", e.getValue());
            list.add(t);
        }
        root.put(key, list);
    }

    private static void readIntUuidMap(CompoundTag root, String key, Map<Integer, UUID> out) {
        out.clear();
        if (!root.contains(key, Tag.TAG_LIST)) return;
        ListTag list = root.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            out.put(t.getInt("k"), t.getUUID("v"));
        }
    }

    private static void writeIntLongMap(CompoundTag root, String key, Map<Integer, Long> map) {
        ListTag list = new ListTag();
        for (var e : map.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putInt("k", e.getKey());
            t.putLong("v", e.getValue());
            list.add(t);
        }
        root.put(key, list);
    }

    private static void readIntLongMap(CompoundTag root, String key, Map<Integer, Long> out) {
        out.clear();
        if (!root.contains(key, Tag.TAG_LIST)) return;
        ListTag list = root.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            out.put(t.getInt("k"), t.getLong("v"));
        }
    }

    private static void writeIntStringMap(CompoundTag root, String key, Map<Integer, String> map) {
        ListTag list = new ListTag();
        for (var e : map.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putInt("k", e.getKey());
            t.putString("v", e.getValue());
            list.add(t);
        }
        root.put(key, list);
    }

    private static void readIntStringMap(CompoundTag root, String key, Map<Integer, String> out) {
        out.clear();
        if (!root.contains(key, Tag.TAG_LIST)) return;
        ListTag list = root.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            out.put(t.getInt("k"), t.getString("v"));
        }
    }

    public int findEarliestAvailablePlot() {
        // Returns the lowest index not marked active: with {0, 1, 3} active it gives 2, and with
        // no active plots it gives 0. Nothing is reserved until setPlotActive is called.
        int i = 0;
        while (isPlotActive(i)) i++;
        return i;
    }
}
