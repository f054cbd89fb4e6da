/*
 * Fixed set of named positions in an arena template, with a lowercase id form; fromId trims and
 * upper-cases an id before valueOf, so an unknown id throws.
 */
package com.nortevan.cobblemoncinematics.structureedit;

import java.util.Locale;

/** A single logical location inside a gym-structure template. */
public enum EditorPoint {
    TEAM_A_TRAINER_1,
    TEAM_B_TRAINER_1,
    TEAM_A_POKEMON_1,
    TEAM_A_POKEMON_2,
    TEAM_B_POKEMON_1,
    TEAM_B_POKEMON_2,
    SPECTATORS;

    public String id() { return name().toLowerCase(Locale.ROOT); }

    public static EditorPoint fromId(String id) {
        String norm = id.trim().toUpperCase(Locale.ROOT);
        return EditorPoint.valueOf(norm);
    }
}
