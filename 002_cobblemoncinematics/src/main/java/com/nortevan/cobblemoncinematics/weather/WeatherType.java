package com.nortevan.cobblemoncinematics.weather;

/**
 * Weather kinds for the battle-scoped weather overlay.
 * <p>
 * Unknown ids decode to {@link #NONE}.
 * The int value sent is {@code getId()}.
 */
public enum WeatherType {
    NONE(0),
    RAIN(1),
    HARSH_RAIN(2),
    SNOW(3),
    HAIL(4),
    SUN(5),
    EXTREME_SUN(6),
    SANDSTORM(7),
    STRONG_WINDS(8);

    private final int id;

    WeatherType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** Returns NONE for any unknown id. */
    public static WeatherType fromId(int id) {
        for (WeatherType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return NONE;
    }

    /**
     * Map a Showdown weather identifier (e.g. {@code "raindance"}) to a {@link WeatherType}.
     * Unknown / null inputs return {@link #NONE}.
     */
    public static WeatherType fromShowdown(String id) {
        if (id == null) {
            return NONE;
        }
        switch (id.toLowerCase().trim()) {
            case "raindance":
            case "drizzle":
            case "rain":
                return RAIN;
            case "primordialsea":
            case "heavyrain":
                return HARSH_RAIN;
            case "snow":
            case "snowwarning":
                return SNOW;
            case "hail":
                return HAIL;
            case "sunnyday":
            case "drought":
            case "sun":
                return SUN;
            case "desolateland":
            case "extremelyharshsunlight":
                return EXTREME_SUN;
            case "sandstorm":
            case "sandstream":
                return SANDSTORM;
            case "deltastream":
            case "strongwinds":
                return STRONG_WINDS;
            case "none":
            case "clear":
            case "":
                return NONE;
            default:
                return NONE;
        }
    }
}
