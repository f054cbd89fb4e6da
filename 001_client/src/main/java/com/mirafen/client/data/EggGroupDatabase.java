/*
 * Looks up a species' egg group names from a JSON resource that maps normalized species names to
 * lists of group names. The map is loaded lazily on the first real lookup and cached in a static
 * field. A missing resource, a read or parse failure, or a null parse result all leave an empty
 * map, so loading is tried only once and later lookups return empty lists without retrying. Keys
 * in the JSON must already be normalized, because lookups strip the namespace, case and
 * punctuation before matching.
 */
package com.mirafen.client.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

public final class EggGroupDatabase {
    private static final Gson GSON = new Gson();
    /**
     * The TypeToken keeps the generic type, so Gson builds a map of string lists rather than an
     * untyped structure.
     */
    private static final Type DATA_TYPE = new TypeToken<Map<String, List<String>>>() {}.getType();

    /**
     * Null means not loaded yet; once ensureLoaded has run, it is never null again.
     */
    private static Map<String, List<String>> eggGroups;

    private EggGroupDatabase() {
    }

    public static List<String> getEggGroups(String speciesName) {
        if (speciesName == null || speciesName.isBlank()) {
            return List.of();
        }

        ensureLoaded();
        if (eggGroups == null || eggGroups.isEmpty()) {
            return List.of();
        }

        // Unknown species get an empty list, never null, so callers can iterate the result
        // directly.
        return eggGroups.getOrDefault(normalize(speciesName), List.of());
    }

    private static void ensureLoaded() {
        if (eggGroups != null) {
            return;
        }

        class_2960 id = class_2960.method_60655("mirafen", "data/egg_groups.json");

        try {
            Optional<class_3298> resource = class_310.method_1551()
                    .method_1478()
                    .method_14486(id);

            if (resource.isEmpty()) {
                eggGroups = Map.of();
                return;
            }

            try (InputStreamReader reader = new InputStreamReader(
                    resource.get().method_14482(),
                    StandardCharsets.UTF_8
            )) {
                eggGroups = GSON.fromJson(reader, DATA_TYPE);
            }

            // Gson can return null instead of throwing, for example on an empty file, so this
            // keeps the loaded state non-null.
            if (eggGroups == null) {
                eggGroups = Map.of();
            }
        } catch (Exception error) {
            eggGroups = Map.of();
        }
    }

    private static String normalize(String value) {
        String normalized = value.toLowerCase().trim();

        int colonIndex = normalized.lastIndexOf(':');

        // Example: "Cobblemon:Mr. Mime" lowercases to "cobblemon:mr. mime", keeps "mr. mime" after
        // the last colon, then drops the space and dot to give "mrmime". For "abc:" nothing
        // follows the colon, so the whole string is kept.
        if (colonIndex >= 0 && colonIndex + 1 < normalized.length()) {
            normalized = normalized.substring(colonIndex + 1);
        }

        return normalized
                .replace(" ", "")
                .replace("_", "")
                .replace("-", "")
                .replace("'", "")
                .replace(".", "")
                .trim();
    }
}
