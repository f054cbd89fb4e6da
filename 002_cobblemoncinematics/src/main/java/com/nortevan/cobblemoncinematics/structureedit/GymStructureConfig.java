/*
 * Holds an arena template's size, its entity flag, named point offsets and arena mode, and
 * converts it to and from pretty-printed JSON. toJson writes the mode by constant name and each
 * point as an object with x, y and z. fromJson reads the same layout back and keeps the points in
 * file order in a LinkedHashMap.
 */
package com.nortevan.cobblemoncinematics.structureedit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Editor-config JSON payload. */
public record GymStructureConfig(
        int sizeX, int sizeY, int sizeZ,
        boolean includeEntities,
        Map<String, GymStructureConfig.RelPos> points,
        EditorArenaMode mode
) {
    public record RelPos(int x, int y, int z) {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Constructor that defaults the mode to DOUBLES. */
    public GymStructureConfig(int sizeX, int sizeY, int sizeZ, boolean includeEntities, Map<String, RelPos> points) {
        // Used when no mode is given, so supportsDoubles then returns true.
        this(sizeX, sizeY, sizeZ, includeEntities, points, EditorArenaMode.DOUBLES);
    }

    public boolean supportsDoubles() {
        return mode == EditorArenaMode.DOUBLES;
    }

    public String toJson() {
        JsonObject root = new JsonObject();
        root.addProperty("sizeX", sizeX);
        root.addProperty("sizeY", sizeY);
        root.addProperty("sizeZ", sizeZ);
        root.addProperty("includeEntities", includeEntities);
        root.addProperty("mode", mode.name());
        JsonObject pts = new JsonObject();
        for (var e : points.entrySet()) {
            JsonObject p = new JsonObject();
            p.addProperty("x", e.getValue().x());
            p.addProperty("y", e.getValue().y());
            p.addProperty("z", e.getValue().z());
            pts.add(e.getKey(), p);
        }
        root.add("points", pts);
        return GSON.toJson(root);
    }

    /**
     * sizeX, sizeY, sizeZ and includeEntities are required; if one is missing, get returns null
     * and the getAs call throws.
     */
    public static GymStructureConfig fromJson(String json) {
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        int sx = root.get("sizeX").getAsInt();
        int sy = root.get("sizeY").getAsInt();
        int sz = root.get("sizeZ").getAsInt();
        boolean include = root.get("includeEntities").getAsBoolean();
        EditorArenaMode mode = EditorArenaMode.DOUBLES;
        if (root.has("mode")) {
            // Only an exact constant name such as DOUBLES parses; "Singles" or any other bad value
            // is caught and leaves DOUBLES.
            try { mode = EditorArenaMode.valueOf(root.get("mode").getAsString()); }
            catch (Exception ignored) {}
        }
        Map<String, RelPos> out = new LinkedHashMap<>();
        // A missing or non-object points field gives an empty map; each entry must be an object
        // with all three coordinates or parsing throws.
        if (root.has("points") && root.get("points").isJsonObject()) {
            JsonObject pts = root.getAsJsonObject("points");
            for (var entry : pts.entrySet()) {
                JsonObject p = entry.getValue().getAsJsonObject();
                out.put(entry.getKey(), new RelPos(
                        p.get("x").getAsInt(),
                        p.get("y").getAsInt(),
                        p.get("z").getAsInt()
                ));
            }
        }
        return new GymStructureConfig(sx, sy, sz, include, out, mode);
    }
}
