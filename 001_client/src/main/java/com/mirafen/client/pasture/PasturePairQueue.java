/*
 * The breeding pairs waiting to be sent to a pasture, first in first out, plus the auto-pasture
 * switch. A Pokémon is in at most one pair: adding a pair drops any older pair holding either
 * member. Pair numbers are one-based places in the queue. Every change is saved through
 * PasturePairStorage.
 */
package com.mirafen.client.pasture;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PasturePairQueue {

    private static final List<Pair> PAIRS = new ArrayList<>();
    private static boolean autoPasture = false;

    private PasturePairQueue() {
    }

    public record Pair(
            UUID firstUuid,
            PCPosition firstPosition,
            String firstName,
            UUID secondUuid,
            PCPosition secondPosition,
            String secondName
    ) {
        boolean contains(UUID uuid) {
            return uuid.equals(firstUuid) || uuid.equals(secondUuid);
        }
    }

    public static void addPair(
            UUID firstUuid,
            PCPosition firstPosition,
            String firstName,
            UUID secondUuid,
            PCPosition secondPosition,
            String secondName
    ) {
        if (firstUuid == null || secondUuid == null || firstUuid.equals(secondUuid)) {
            return;
        }

        PAIRS.removeIf(pair -> pair.contains(firstUuid) || pair.contains(secondUuid));
        PAIRS.add(new Pair(firstUuid, firstPosition, firstName, secondUuid, secondPosition, secondName));
        PasturePairStorage.save();
    }

    public static Integer pairNumberFor(UUID pokemonUuid) {
        if (pokemonUuid == null) {
            return null;
        }

        for (int i = 0; i < PAIRS.size(); i++) {
            if (PAIRS.get(i).contains(pokemonUuid)) {
                return i + 1;
            }
        }
        return null;
    }

    public static void removePairContaining(UUID pokemonUuid) {
        if (pokemonUuid != null && PAIRS.removeIf(pair -> pair.contains(pokemonUuid))) {
            PasturePairStorage.save();
        }
    }

    public static void removePair(Pair pair) {
        if (PAIRS.remove(pair)) {
            PasturePairStorage.save();
        }
    }

    public static int totalCount() {
        return PAIRS.size();
    }

    public static void clearAll() {
        PAIRS.clear();
        PasturePairStorage.save();
    }

    public static boolean autoPastureEnabled() {
        return autoPasture;
    }

    public static void toggleAutoPasture() {
        autoPasture = !autoPasture;
        PasturePairStorage.save();
    }

    public static Pair nextWaitingPair() {
        return PAIRS.isEmpty() ? null : PAIRS.get(0);
    }

    /**
     * "#1 Eevee + Ditto" for the pair that goes next, or an empty text when none waits.
     */
    public static String nextPairPreview() {
        Pair next = nextWaitingPair();
        return next == null ? "" : "#1 " + next.firstName() + " + " + next.secondName();
    }

    public static String statusText() {
        return PAIRS.isEmpty() ? "" : PAIRS.size() + " waiting";
    }

    static List<Pair> pairs() {
        return new ArrayList<>(PAIRS);
    }

    /**
     * Replaces the queue with loaded values without saving them back.
     */
    static void restore(List<Pair> pairs, boolean autoPastureValue) {
        PAIRS.clear();
        PAIRS.addAll(pairs);
        autoPasture = autoPastureValue;
    }
}
