/*
 * The base orders a sort can use once the filter tiers are applied. The sort menu lists them in
 * declaration order.
 */
package com.mirafen.client.pcsort;

public enum PcBaseSortMode {
    ALPHABETICAL,
    POKEDEX,
    LEVEL,
    IV_PERCENT
}
