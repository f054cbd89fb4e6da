package com.nortevan.cobblemoncinematics.gym;

/**
 * Named positions within a gym layout.
 */
public enum GymPosition {
    // Team A Pokemon (battle positions)
    TEAM_A_POKEMON_1("TEAM_A_POKEMON_1"),
    TEAM_A_POKEMON_2("TEAM_A_POKEMON_2"),
    
    // Team B Pokemon (battle positions) 
    TEAM_B_POKEMON_1("TEAM_B_POKEMON_1"), 
    TEAM_B_POKEMON_2("TEAM_B_POKEMON_2"),
    
    // Trainer positions
    TEAM_A_TRAINER_1("TEAM_A_TRAINER_1"),
    TEAM_B_TRAINER_1("TEAM_B_TRAINER_1"),
    
    // Spectator/watching positions
    SPECTATORS("SPECTATORS");
    
    private final String value;
    
    GymPosition(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        return value;
    }
    
    /**
     * Parse a GymPosition from string, case-insensitive.
     */
    public static GymPosition fromString(String value) {
        for (GymPosition pos : values()) {
            if (pos.value.equalsIgnoreCase(value)) {
                return pos;
            }
        }
        throw new IllegalArgumentException("Unknown GymPosition: " + value);
    }
}
