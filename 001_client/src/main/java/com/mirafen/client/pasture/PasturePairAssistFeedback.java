/*
 * A short red flash on a Pokémon that Pair Assist could not pair. flash starts it for one Pokémon
 * (replacing any earlier flash), clear ends it, and the PC slot pass asks isFlashing each frame.
 */
package com.mirafen.client.pasture;

import java.util.UUID;

import net.minecraft.class_156;

public final class PasturePairAssistFeedback {

    private static final long FLASH_MILLIS = 1200L;

    private static UUID flashedUuid = null;
    private static long flashEndMillis = 0L;

    private PasturePairAssistFeedback() {
    }

    public static void flash(UUID pokemonUuid) {
        flashedUuid = pokemonUuid;
        flashEndMillis = class_156.method_658() + FLASH_MILLIS;
    }

    public static void clear() {
        flashedUuid = null;
    }

    public static boolean isFlashing(UUID pokemonUuid) {
        return pokemonUuid != null && pokemonUuid.equals(flashedUuid) && class_156.method_658() < flashEndMillis;
    }
}
