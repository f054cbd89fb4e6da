/* Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokemon.stats.Stat (not served here): the type of a stat key. */
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
}
