/*
 * Maps a Cobblemon battle to one of three kinds, checking PvP before PvN; a null battle, or one
 * that is neither, counts as WILD.
 */
package com.nortevan.cobblemoncinematics.preferences;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

/** Classifies a battle for preference-gating purposes. */
public enum BattleKind {
    WILD,
    NPC,
    PLAYER;

    public static BattleKind fromBattle(PokemonBattle battle) {
        if (battle == null) return WILD;
        if (battle.isPvP()) return PLAYER;
        if (battle.isPvN()) return NPC;
        return WILD;
    }
}
