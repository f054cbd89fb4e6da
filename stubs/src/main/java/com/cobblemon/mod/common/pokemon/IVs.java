/* Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.IVs (not served here): individual values per stat. */
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import java.util.HashMap;
import java.util.Map;

public class IVs {
    private final Map<Stat, Integer> values = new HashMap<>();

    /** Null when the stat was never set, like Kotlin's Int?. */
    public Integer get(Stat key) {
        return values.get(key);
    }

    public void set(Stat key, int value) {
        values.put(key, value);
    }
}
