package com.nortevan.cobblemoncinematics.camera;

import java.util.Locale;
import java.util.Optional;

/** Battle camera angles that the preferences can allow or forbid. */
public enum BattleCameraAngle {
    SLIDE("slide", "Slide", "SlideMovement"),
    ROTATIONAL("rotational", "Rotational", "RotationalMovement"),
    TOP_DOWN("top_down", "Top Down", "TopDownRotationalMovement"),
    STATIC_CLOSE_FRONT("static_close_front", "Close Front", "StaticCloseFront"),
    STATIC_SPLIT_CLOSE_FRONT("static_split_close_front", "Split Close Front", "StaticSplitCloseFront");

    private final String id;
    private final String displayName;
    // Older configs listed the camera movement classes in their angle filter.
    private final String legacyName;

    BattleCameraAngle(String id, String displayName, String legacyName) {
        this.id = id;
        this.displayName = displayName;
        this.legacyName = legacyName;
    }

    public String id() { return id; }

    public String displayName() { return displayName; }

    /** Accepts ids, enum names, display names and legacy movement names, ignoring case, spaces, dashes and underscores. */
    public static Optional<BattleCameraAngle> fromId(String value) {
        if (value == null) return Optional.empty();
        String key = normalize(value);
        for (BattleCameraAngle angle : values()) {
            if (normalize(angle.id).equals(key) || normalize(angle.displayName).equals(key)
                    || normalize(angle.legacyName).equals(key)) {
                return Optional.of(angle);
            }
        }
        return Optional.empty();
    }

    private static String normalize(String value) {
        return value.toLowerCase(Locale.ROOT).replaceAll("[\\s_-]", "");
    }
}
