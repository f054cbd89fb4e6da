package com.nortevan.cobblemoncinematics.camera;

import java.util.Locale;
import java.util.Optional;

/** Battle camera angles that the preferences can allow or forbid. */
public enum BattleCameraAngle {
    SLIDE("slide", "Slide"),
    ROTATIONAL("rotational", "Rotational"),
    TOP_DOWN("top_down", "Top Down"),
    STATIC_CLOSE_FRONT("static_close_front", "Close Front"),
    STATIC_SPLIT_CLOSE_FRONT("static_split_close_front", "Split Close Front");

    private final String id;
    private final String displayName;

    BattleCameraAngle(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id() { return id; }

    public String displayName() { return displayName; }

    /** Accepts ids, enum names (the older filters' values) and display names, ignoring case, spaces, dashes and underscores. */
    public static Optional<BattleCameraAngle> fromId(String value) {
        if (value == null) return Optional.empty();
        String key = normalize(value);
        for (BattleCameraAngle angle : values()) {
            if (normalize(angle.id).equals(key) || normalize(angle.displayName).equals(key)) {
                return Optional.of(angle);
            }
        }
        return Optional.empty();
    }

    private static String normalize(String value) {
        return value.toLowerCase(Locale.ROOT).replaceAll("[\\s_-]", "");
    }
}
