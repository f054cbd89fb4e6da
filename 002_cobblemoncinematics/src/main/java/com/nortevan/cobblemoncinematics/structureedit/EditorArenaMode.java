/*
 * Two-value arena mode with a display name, a toggle that flips between the two values, and a
 * forgiving parser.
 */
package com.nortevan.cobblemoncinematics.structureedit;

/** Selected arena mode for the designer. */
public enum EditorArenaMode {
    DOUBLES("Doubles"),
    SINGLES("Singles");

    private final String displayName;

    EditorArenaMode(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() { return displayName; }

    public EditorArenaMode toggle() {
        return this == DOUBLES ? SINGLES : DOUBLES;
    }

    /**
     * Matches the constant name or the display name ignoring case, so "singles" or "SINGLES" give
     * SINGLES; null or unknown text falls back to DOUBLES.
     */
    public static EditorArenaMode fromString(String value) {
        if (value == null) return DOUBLES;
        for (EditorArenaMode m : values()) {
            if (m.name().equalsIgnoreCase(value) || m.displayName.equalsIgnoreCase(value)) {
                return m;
            }
        }
        return DOUBLES;
    }
}
