/*
 * Turns clicks on PC slots into breeding pairs while pasture mode is on, either by hand or through
 * a Pair Assist that ranks partners. Manual toggling collects picks in a shared static list and
 * hands them to PasturePairQueue once two exist. startPairAssist reads the clicked Pokémon, builds
 * a cached index of the PC's search entries grouped by gender, species and egg group, scores
 * partners, and passes the ranked entries to PasturePairAssistSession. Species, gender and egg
 * groups are read through reflection with several fallback names, so unreadable data falls back to
 * defaults instead of throwing. All state is static, so every caller shares one building pair and
 * one index.
 */
package com.mirafen.client.pasture;

import com.mirafen.client.data.EggGroupDatabase;
import com.mirafen.client.pcsearch.PcSearchIndex;
import com.mirafen.client.pcsearch.PcSearchResultEntry;
import com.mirafen.client.pcsearch.PcSearchSession;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PasturePairSelectionManager {
    /**
     * Picks made by toggle that are not yet a full pair. It never holds more than two, because
     * toggle moves both to the queue and clears the list as soon as the second is added.
     */
    private static final List<PendingPick> BUILDING_PAIR = new ArrayList<>(2);
    /**
     * Used only to flatten a box and slot into one index for distance scoring; box 2 slot 4
     * becomes 2 * 30 + 4 = 64.
     */
    private static final int SLOTS_PER_BOX = 30;

    private PasturePairSelectionManager() {}

    public static int buildingCount() {
        return BUILDING_PAIR.size();
    }

    /**
     * Drops only the in-progress picks; pairs already saved in PasturePairQueue stay.
     */
    public static void clearBuildingOnly() {
        BUILDING_PAIR.clear();
    }

    /**
     * A null UUID yields false instead of throwing. Matching is by UUID only, so a pick is still
     * recognised if its slot changed.
     */
    public static boolean isBuilding(UUID pokemonUuid) {
        if (pokemonUuid == null) {
            return false;
        }

        for (PendingPick pick : BUILDING_PAIR) {
            if (pokemonUuid.equals(pick.pokemonUuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saved pairs take priority, so a Pokémon already in the queue shows its stored number. A pick
     * still being built shows the number its pair will get once completed, which is the queue's
     * total count plus one; with three saved pairs, both picks show 4. Returns null when the
     * Pokémon is in neither.
     */
    public static Integer badgeNumberFor(UUID pokemonUuid) {
        Integer savedPair = PasturePairQueue.pairNumberFor(pokemonUuid);
        if (savedPair != null) {
            return savedPair;
        }

        if (isBuilding(pokemonUuid)) {
            return PasturePairQueue.totalCount() + 1;
        }

        return null;
    }

    /**
     * Returns true whenever state changed. Clicking a Pokémon in a saved pair removes that whole
     * pair, clicking one in the building list un-picks it, and any other click adds a new pick.
     * The checks run in that order, so a Pokémon is never in both the queue and the building list.
     */
    public static boolean toggle(Pokemon visiblePokemon, PCPosition visualPosition) {
        if (!PastureModeState.isEnabled() || visiblePokemon == null || visualPosition == null) {
            return false;
        }

        UUID uuid = visiblePokemon.getUuid();
        if (uuid == null) {
            return false;
        }

        Integer existingPair = PasturePairQueue.pairNumberFor(uuid);
        if (existingPair != null) {
            PasturePairQueue.removePairContaining(uuid);
            return true;
        }

        for (int i = 0; i < BUILDING_PAIR.size(); i++) {
            if (uuid.equals(BUILDING_PAIR.get(i).pokemonUuid())) {
                BUILDING_PAIR.remove(i);
                return true;
            }
        }

        // Resolution may swap in the search entry's Pokémon and original position. A null result
        // means no usable UUID or position, and nothing changes.
        ResolvedPick resolved = resolvePick(visiblePokemon, visualPosition);
        if (resolved == null) {
            return false;
        }

        BUILDING_PAIR.add(new PendingPick(resolved.pokemonUuid(), resolved.position(), resolved.speciesName()));
        // The second pick completes the pair, with the earlier pick stored as the first member.
        // The list is then emptied so the next click starts a new pair.
        if (BUILDING_PAIR.size() >= 2) {
            PendingPick first = BUILDING_PAIR.get(0);
            PendingPick second = BUILDING_PAIR.get(1);
            PasturePairQueue.addPair(
                    first.pokemonUuid(),
                    first.position(),
                    first.speciesName(),
                    second.pokemonUuid(),
                    second.position(),
                    second.speciesName()
            );
            BUILDING_PAIR.clear();
        }

        return true;
    }

    /**
     * Failure is returned only for missing inputs, an unreadable pick or an already paired
     * Pokémon. When pairing is impossible or no partner exists, the result is still a success with
     * a message, and the Pokémon is flashed. In that case any building pick and any running assist
     * session are dropped.
     */
    public static AutoPairResult startPairAssist(Pokemon visiblePokemon, PCPosition visualPosition, ClientPC pc) {
        if (!PastureModeState.isEnabled() || visiblePokemon == null || visualPosition == null || pc == null) {
            return AutoPairResult.fail("Pair Assist unavailable");
        }

        ResolvedPick picked = resolvePick(visiblePokemon, visualPosition);
        if (picked == null || picked.pokemon() == null || picked.pokemonUuid() == null) {
            return AutoPairResult.fail("Could not read Pokémon");
        }

        if (PasturePairQueue.pairNumberFor(picked.pokemonUuid()) != null) {
            return AutoPairResult.fail("Already paired");
        }

        PokemonInfo pickedInfo = infoFrom(picked.pokemon(), picked.pokemonUuid(), picked.position(), picked.speciesName());
        // Rejects a Ditto or undiscovered Pokémon that is neither male nor female, since no tier
        // can match it. A genderless Pokémon outside those groups passes here, because it can
        // still pair with a Ditto.
        if (!pickedInfo.breedableWithDitto() && !pickedInfo.hasNormalGender()) {
            BUILDING_PAIR.clear();
            PasturePairAssistSession.clear(true);
            PasturePairAssistFeedback.flash(pickedInfo.uuid());
            return AutoPairResult.success("Cannot pair " + pickedInfo.speciesName());
        }

        List<PairCandidate> defaultCandidates = findCandidates(pickedInfo, pc);
        if (defaultCandidates.isEmpty()) {
            BUILDING_PAIR.clear();
            PasturePairAssistSession.clear(true);
            PasturePairAssistFeedback.flash(pickedInfo.uuid());
            return AutoPairResult.success("No partner found");
        }

        // Two entry lists are kept. defaultEntries holds every ranked partner and candidateEntries
        // only those the perfect-IV filter lets through, so the session receives both the full set
        // and the filtered view. Both keep the score order from findCandidates.
        List<PairCandidate> displayCandidates = applyPairAssistDisplayFilter(defaultCandidates);
        List<PcSearchResultEntry> defaultEntries = new ArrayList<>();
        List<PcSearchResultEntry> candidateEntries = new ArrayList<>();

        for (PairCandidate candidate : defaultCandidates) {
            defaultEntries.add(candidate.entry());
        }

        for (PairCandidate candidate : displayCandidates) {
            candidateEntries.add(candidate.entry());
        }

        // Starting an assist discards any half-built manual pair and any earlier flash.
        BUILDING_PAIR.clear();
        PasturePairAssistSession.start(
                pc,
                pickedInfo.uuid(),
                pickedInfo.position(),
                pickedInfo.speciesName(),
                defaultEntries,
                candidateEntries
        );
        PasturePairAssistFeedback.clear();

        // An empty filtered list here means partners exist but none pass the perfect-IV filter,
        // because an empty unfiltered list already returned above.
        if (candidateEntries.isEmpty() && PasturePairFilterState.perfectIvOnly()) {
            return AutoPairResult.success("No 100% IV partner found");
        }

        return AutoPairResult.success("Choose partner for " + pickedInfo.speciesName());
    }

    public static AutoPairResult choosePairAssistCandidate(PCPosition visualPosition) {
        return PasturePairAssistSession.chooseCandidate(visualPosition);
    }

    /**
     * Runs the same steps as startPairAssist. A failure passes through unchanged and a success is
     * rebuilt with the same message, so this only opens the assist session and never adds a pair
     * itself.
     */
    public static AutoPairResult autoPair(Pokemon visiblePokemon, PCPosition visualPosition, ClientPC pc) {
        AutoPairResult started = startPairAssist(visiblePokemon, visualPosition, pc);
        if (!started.success()) {
            return started;
        }

        return AutoPairResult.success(started.message());
    }

    private static List<PairCandidate> findCandidates(PokemonInfo pickedInfo, ClientPC pc) {
        return PairAssistIndex.candidatesFor(pickedInfo, pc);
    }

    /**
     * Returns the input list itself when the filter is off. When it is on, builds a new list in
     * the same order, skipping null candidates, null entries and entries PasturePairFilterState
     * does not count as perfect IV.
     */
    private static List<PairCandidate> applyPairAssistDisplayFilter(List<PairCandidate> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return List.of();
        }

        if (!PasturePairFilterState.perfectIvOnly()) {
            return candidates;
        }

        List<PairCandidate> filtered = new ArrayList<>();
        for (PairCandidate candidate : candidates) {
            if (candidate == null || candidate.entry() == null) {
                continue;
            }

            if (!PasturePairFilterState.isPerfectIv(candidate.entry())) {
                continue;
            }

            filtered.add(candidate);
        }

        return filtered;
    }

    /**
     * Partner lookup tables built from the PC's search entries. They are rebuilt when the PC
     * object or the search cache revision changes. Males and females are kept per normalized
     * species and per egg group, and Dittos in their own list. Genderless or unknown non-Dittos
     * are never indexed, so they are never offered as partners.
     */
    private static final class PairAssistIndex {
        private static ClientPC indexedPc = null;
        /**
         * Starts at Long.MIN_VALUE together with a null PC, so the first call with any non-null PC
         * rebuilds.
         */
        private static long indexedRevision = Long.MIN_VALUE;

        private static final Map<String, List<PairCandidateSeed>> maleBySpecies = new HashMap<>();
        private static final Map<String, List<PairCandidateSeed>> femaleBySpecies = new HashMap<>();
        private static final Map<String, List<PairCandidateSeed>> maleByEggGroup = new HashMap<>();
        private static final Map<String, List<PairCandidateSeed>> femaleByEggGroup = new HashMap<>();
        private static final List<PairCandidateSeed> dittos = new ArrayList<>();

        /**
         * Collects partners in three passes: the opposite gender of the same species, the opposite
         * gender in each real egg group, then every Ditto. The map is keyed by UUID and
         * putIfAbsent keeps the first hit, so a Pokémon found in several lists appears once.
         * Example: a male pick gets females of its species first, then females sharing its egg
         * groups, then Dittos.
         */
        static List<PairCandidate> candidatesFor(PokemonInfo pickedInfo, ClientPC pc) {
            if (pickedInfo == null || pc == null) {
                return List.of();
            }

            ensureIndex(pc);

            LinkedHashMap<UUID, PairCandidate> merged = new LinkedHashMap<>();

            List<PairCandidateSeed> sameSpecies = null;
            // A genderless or unknown pick leaves sameSpecies null, which addCandidates ignores,
            // and skips the egg-group pass, so it can only match Dittos.
            if (pickedInfo.gender() == PokemonGender.MALE) {
                sameSpecies = femaleBySpecies.get(pickedInfo.normalizedSpeciesName());
            } else if (pickedInfo.gender() == PokemonGender.FEMALE) {
                sameSpecies = maleBySpecies.get(pickedInfo.normalizedSpeciesName());
            }
            addCandidates(merged, pickedInfo, sameSpecies);

            if (pickedInfo.gender() == PokemonGender.MALE || pickedInfo.gender() == PokemonGender.FEMALE) {
                for (String eggGroup : pickedInfo.eggGroups()) {
                    // Ditto and undiscovered are never indexed as egg groups, so looking them up
                    // would find nothing.
                    if (eggGroup.equals("ditto") || eggGroup.equals("undiscovered")) {
                        continue;
                    }

                    List<PairCandidateSeed> groupSeeds;
                    if (pickedInfo.gender() == PokemonGender.MALE) {
                        groupSeeds = femaleByEggGroup.get(eggGroup);
                    } else {
                        groupSeeds = maleByEggGroup.get(eggGroup);
                    }

                    addCandidates(merged, pickedInfo, groupSeeds);
                }
            }

            addCandidates(merged, pickedInfo, dittos);

            List<PairCandidate> candidates = new ArrayList<>(merged.values());
            // Highest score first. The list sort is stable, so equal scores keep the order in
            // which the passes above added them.
            candidates.sort(Comparator.comparingInt(PairCandidate::score).reversed());

            return candidates;
        }

        /**
         * Reads the shared index and revision on every call, then returns early when both the PC
         * instance and the revision match the last build. Otherwise all five collections are
         * cleared and refilled, so entries from an earlier PC never mix in. Entries missing the
         * Pokémon, UUID or original position are skipped, because scoring and pairing need them.
         */
        private static void ensureIndex(ClientPC pc) {
            PcSearchIndex sharedIndex = PcSearchSession.currentIndex(pc);
            long revision = PcSearchSession.cacheRevision();
            List<PcSearchResultEntry> entries = sharedIndex.all();

            if (pc == indexedPc && indexedRevision == revision) {
                return;
            }

            indexedPc = pc;
            indexedRevision = revision;
            maleBySpecies.clear();
            femaleBySpecies.clear();
            maleByEggGroup.clear();
            femaleByEggGroup.clear();
            dittos.clear();

            for (PcSearchResultEntry entry : entries) {
                if (entry == null || entry.pokemon() == null || entry.pokemonUuid() == null || entry.originalPosition() == null) {
                    continue;
                }

                PokemonInfo info = infoFrom(
                        entry.pokemon(),
                        entry.pokemonUuid(),
                        entry.originalPosition(),
                        entry.speciesName()
                );

                PairCandidateSeed seed = new PairCandidateSeed(entry, info);

                // A Ditto goes only into the Ditto list, whatever gender it reports, so it is
                // never matched as a same-species or egg-group partner.
                if (info.ditto()) {
                    dittos.add(seed);
                    continue;
                }

                if (info.gender() == PokemonGender.MALE) {
                    add(maleBySpecies, info.normalizedSpeciesName(), seed);
                    for (String group : info.eggGroups()) {
                        if (!group.equals("ditto") && !group.equals("undiscovered")) {
                            add(maleByEggGroup, group, seed);
                        }
                    }
                } else if (info.gender() == PokemonGender.FEMALE) {
                    add(femaleBySpecies, info.normalizedSpeciesName(), seed);
                    for (String group : info.eggGroups()) {
                        if (!group.equals("ditto") && !group.equals("undiscovered")) {
                            add(femaleByEggGroup, group, seed);
                        }
                    }
                }
            }
        }

        /**
         * Null or blank keys are dropped, so a Pokémon whose species name normalizes to empty is
         * not indexed by species.
         */
        private static void add(Map<String, List<PairCandidateSeed>> map, String key, PairCandidateSeed seed) {
            if (key == null || key.isBlank() || seed == null) {
                return;
            }

            map.computeIfAbsent(key, ignored -> new ArrayList<>()).add(seed);
        }

        /**
         * Skips the picked Pokémon itself and any Pokémon already in a saved pair. It then scores
         * the rest and leaves out those scoreCandidate rejects.
         */
        private static void addCandidates(
                LinkedHashMap<UUID, PairCandidate> merged,
                PokemonInfo pickedInfo,
                List<PairCandidateSeed> seeds
        ) {
            if (merged == null || pickedInfo == null || seeds == null || seeds.isEmpty()) {
                return;
            }

            for (PairCandidateSeed seed : seeds) {
                if (seed == null || seed.entry() == null || seed.info() == null) {
                    continue;
                }

                if (seed.entry().pokemonUuid() == null || seed.entry().pokemonUuid().equals(pickedInfo.uuid())) {
                    continue;
                }

                if (PasturePairQueue.pairNumberFor(seed.entry().pokemonUuid()) != null) {
                    continue;
                }

                PairCandidate candidate = scoreCandidate(pickedInfo, seed.info(), seed.entry());
                if (candidate != null) {
                    merged.putIfAbsent(seed.entry().pokemonUuid(), candidate);
                }
            }
        }
    }

    /**
     * Scores by tier minus the distance between original positions; a same-species partner five
     * slots away scores 3000 - 5 = 2995. The penalty is capped at 999, so the lowest same-species
     * score is 2001, above the best egg-group score of 2000. Egg group likewise always beats
     * Ditto. Returns null when no tier applies.
     */
    private static PairCandidate scoreCandidate(PokemonInfo picked, PokemonInfo candidate, PcSearchResultEntry entry) {
        if (picked == null || candidate == null) {
            return null;
        }

        int distancePenalty = Math.min(999, distance(picked.position(), candidate.position()));

        if (isValidSameSpeciesPair(picked, candidate)) {
            // Highest tier: same species, opposite gender. The distance penalty is only
            // used as a tie-breaker; it must never make a wrong-species/same-egg-group
            // candidate beat a true same-species partner.
            return new PairCandidate(entry, candidate, 3000 - distancePenalty, "Same Pokémon");
        }

        if (isValidEggGroupPair(picked, candidate)) {
            return new PairCandidate(entry, candidate, 2000 - distancePenalty, "Egg group");
        }

        if (isValidDittoPair(picked, candidate)) {
            return new PairCandidate(entry, candidate, 1000 - distancePenalty, "Ditto backup");
        }

        return null;
    }

    /**
     * Both must share the normalized species and be male and female in either order, and neither
     * may be in the undiscovered group.
     */
    private static boolean isValidSameSpeciesPair(PokemonInfo first, PokemonInfo second) {
        return first.normalizedSpeciesName().equals(second.normalizedSpeciesName())
                && oppositeGender(first.gender(), second.gender())
                && !first.undiscovered()
                && !second.undiscovered();
    }

    /**
     * Groups are compared as normalized tokens. Ditto and undiscovered tokens on the first side
     * never count as shared, so two Pokémon listed only under ditto are not an egg-group match.
     */
    private static boolean isValidEggGroupPair(PokemonInfo first, PokemonInfo second) {
        if (!oppositeGender(first.gender(), second.gender()) || first.undiscovered() || second.undiscovered()) {
            return false;
        }

        for (String eggGroup : first.eggGroups()) {
            if (eggGroup.equals("ditto") || eggGroup.equals("undiscovered")) {
                continue;
            }

            if (second.eggGroups().contains(eggGroup)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Exactly one side must be a Ditto, and the other must be neither Ditto nor undiscovered.
     * Gender is not checked, so a genderless Pokémon qualifies here.
     */
    private static boolean isValidDittoPair(PokemonInfo first, PokemonInfo second) {
        if (first.ditto() && second.ditto()) {
            return false;
        }

        if (first.ditto()) {
            return second.breedableWithDitto();
        }

        if (second.ditto()) {
            return first.breedableWithDitto();
        }

        return false;
    }

    private static boolean oppositeGender(PokemonGender first, PokemonGender second) {
        return (first == PokemonGender.MALE && second == PokemonGender.FEMALE)
                || (first == PokemonGender.FEMALE && second == PokemonGender.MALE);
    }

    /**
     * A missing position counts as 999, the same value as the cap scoreCandidate applies.
     */
    private static int distance(PCPosition first, PCPosition second) {
        if (first == null || second == null) {
            return 999;
        }

        // Counts across boxes as one list. Slot 29 of box 0 flattens to 29 and slot 0 of box 1
        // flattens to 30, so they are one apart.
        return Math.abs(flatIndex(first) - flatIndex(second));
    }

    private static int flatIndex(PCPosition position) {
        return position.getBox() * SLOTS_PER_BOX + position.getSlot();
    }

    /**
     * Starts from the clicked Pokémon and slot. While a PC search is active, a complete search
     * entry at that visual position replaces the UUID, Pokémon, original position and species
     * name. Returns null when the UUID or position ends up null.
     */
    private static ResolvedPick resolvePick(Pokemon visiblePokemon, PCPosition visualPosition) {
        UUID uuid = visiblePokemon.getUuid();
        Pokemon pokemon = visiblePokemon;
        PCPosition position = visualPosition;
        String speciesName = speciesName(visiblePokemon);

        if (PcSearchSession.isActive()) {
            PcSearchResultEntry entry = PcSearchSession.entryAtVisualPosition(visualPosition);
            if (entry != null && entry.pokemon() != null && entry.originalPosition() != null) {
                uuid = entry.pokemonUuid();
                pokemon = entry.pokemon();
                position = entry.originalPosition();
                speciesName = entry.speciesName();
            }
        }

        if (uuid == null || position == null) {
            return null;
        }

        return new ResolvedPick(uuid, pokemon, position, speciesName);
    }

    /**
     * A non-blank given name is prettified and wins over the name read from the Pokémon; a given
     * mr_mime becomes Mr Mime and normalizes to mrmime. Ditto status comes from either the
     * normalized name or a ditto egg group, and undiscovered status from the egg groups alone.
     */
    private static PokemonInfo infoFrom(Pokemon pokemon, UUID uuid, PCPosition position, String givenSpeciesName) {
        String speciesName = givenSpeciesName == null || givenSpeciesName.isBlank()
                ? speciesName(pokemon)
                : prettyName(givenSpeciesName);
        String normalizedSpeciesName = normalize(speciesName);
        Set<String> eggGroups = eggGroups(pokemon, speciesName, normalizedSpeciesName);
        boolean ditto = normalizedSpeciesName.equals("ditto") || eggGroups.contains("ditto");
        boolean undiscovered = eggGroups.contains("undiscovered");
        PokemonGender gender = gender(pokemon);

        return new PokemonInfo(
                uuid,
                pokemon,
                position,
                speciesName,
                normalizedSpeciesName,
                gender,
                eggGroups,
                ditto,
                undiscovered
        );
    }

    /**
     * Matches the text of the gender value read by method or field name. FEMALE is tested before
     * MALE because the text FEMALE contains MALE, and the other order would turn every female into
     * a male. A missing value, or text with none of the known words, becomes UNKNOWN.
     */
    private static PokemonGender gender(Pokemon pokemon) {
        Object value = readValue(pokemon, "getGender", "gender");
        if (value == null) {
            return PokemonGender.UNKNOWN;
        }

        String text = String.valueOf(value).trim().toUpperCase(Locale.ROOT);
        if (text.contains("FEMALE")) {
            return PokemonGender.FEMALE;
        }

        if (text.contains("MALE")) {
            return PokemonGender.MALE;
        }

        if (text.contains("GENDERLESS") || text.contains("NONE") || text.contains("UNKNOWN")) {
            return PokemonGender.GENDERLESS;
        }

        return PokemonGender.UNKNOWN;
    }

    /**
     * The result is the union of every source, so disagreeing sources add groups rather than
     * replace them. An empty set means no source gave anything, and such a Pokémon counts as
     * neither Ditto nor undiscovered by group.
     */
    private static Set<String> eggGroups(Pokemon pokemon, String speciesName, String normalizedSpeciesName) {
        Set<String> groups = new HashSet<>();

        // Egg groups from the bundled database first, then whatever the species exposes via reflection.
        addDatabaseEggGroups(groups, normalizedSpeciesName);
        addDatabaseEggGroups(groups, speciesName);

        try {
            Object species = pokemon == null ? null : pokemon.getSpecies();
            Object speciesId = readValue(species,
                    "getShowdownId",
                    "getResourceIdentifier",
                    "getIdentifier",
                    "getName",
                    "showdownId",
                    "resourceIdentifier",
                    "identifier",
                    "name");
            // The identifier object is passed to the database as its plain text form. Only the
            // groups it returns are normalized, not the key.
            addDatabaseEggGroups(groups, speciesId == null ? null : String.valueOf(speciesId));

            Object rawGroups = readValue(species,
                    "getEggGroups",
                    "getEggGroups$common",
                    "eggGroups");
            collectEggGroups(groups, rawGroups);
        } catch (Exception ignored) {
            // Keep whatever groups were already found.
        }

        return groups;
    }

    private static void addDatabaseEggGroups(Set<String> groups, String speciesId) {
        if (groups == null || speciesId == null || speciesId.isBlank()) {
            return;
        }

        for (String group : EggGroupDatabase.getEggGroups(speciesId)) {
            String normalized = normalize(group);
            if (isUsefulEggGroupToken(normalized)) {
                groups.add(normalized);
            }
        }
    }

    private static void collectEggGroups(Set<String> groups, Object rawGroups) {
        if (groups == null || rawGroups == null) {
            return;
        }

        // Accepts a collection, an array or a single value.
        if (rawGroups instanceof Collection<?> collection) {
            for (Object group : collection) {
                addEggGroup(groups, group);
            }
        } else if (rawGroups.getClass().isArray()) {
            int length = Array.getLength(rawGroups);
            for (int i = 0; i < length; i++) {
                addEggGroup(groups, Array.get(rawGroups, i));
            }
        } else {
            addEggGroup(groups, rawGroups);
        }
    }

    /**
     * Adds both the identifier read from the group object and the group's own text. The identity
     * check skips the first step when a reader returns the object itself.
     */
    private static void addEggGroup(Set<String> groups, Object group) {
        if (groups == null || group == null) {
            return;
        }

        Object identifier = readValue(group, "getShowdownId", "getIdentifier", "getName", "showdownId", "identifier", "name");
        if (identifier != null && identifier != group) {
            addEggGroupText(groups, String.valueOf(identifier));
        }

        addEggGroupText(groups, String.valueOf(group));
    }

    /**
     * Turns brackets, parentheses, braces and equals signs into spaces and semicolons into commas.
     * The text is then split on commas, on a spaced "and", or on a spaced slash. Example:
     * [Monster, Dragon] splits into " Monster" and " Dragon ", which normalize to monster and
     * dragon. Spaces inside a part are removed later, so Water 1 becomes water1.
     */
    private static void addEggGroupText(Set<String> groups, String raw) {
        if (groups == null || raw == null || raw.isBlank()) {
            return;
        }

        String cleaned = raw
                .replace("[", " ")
                .replace("]", " ")
                .replace("(", " ")
                .replace(")", " ")
                .replace("{", " ")
                .replace("}", " ")
                .replace("=", " ")
                .replace(";", ",");
        String[] parts = cleaned.split(",|\\s+and\\s+|\\s+/\\s+");

        for (String part : parts) {
            String normalized = normalize(part);
            if (isUsefulEggGroupToken(normalized)) {
                groups.add(normalized);
            }
        }
    }

    /**
     * Rejects blank tokens and the label words below, which can show up as tokens when an object's
     * text form is split.
     */
    private static boolean isUsefulEggGroupToken(String normalized) {
        if (normalized == null || normalized.isBlank()) {
            return false;
        }

        return !normalized.equals("egggroup")
                && !normalized.equals("egggroups")
                && !normalized.equals("name")
                && !normalized.equals("identifier")
                && !normalized.equals("showdownid")
                && !normalized.equals("id");
    }

    /**
     * Uses the showdown id, else the name, else the species' text form, and prettifies the first
     * non-null value. A missing species or any failure gives the placeholder Pokemon.
     */
    private static String speciesName(Pokemon pokemon) {
        if (pokemon == null) {
            return "Pokemon";
        }

        try {
            Object species = pokemon.getSpecies();
            if (species == null) {
                return "Pokemon";
            }

            Object id = call(species, "getShowdownId");
            if (id == null) {
                id = call(species, "getName");
            }
            if (id == null) {
                id = String.valueOf(species);
            }

            return prettyName(String.valueOf(id));
        } catch (Exception ignored) {
            return "Pokemon";
        }
    }

    /**
     * Tries every name as a public no-argument method first, then every name as a field declared
     * directly on the target's class, and returns the first non-null value. getDeclaredField
     * misses inherited fields, while the method pass also finds public inherited getters.
     */
    private static Object readValue(Object target, String... names) {
        if (target == null || names == null) {
            return null;
        }

        for (String name : names) {
            Object value = call(target, name);
            if (value != null) {
                return value;
            }
        }

        for (String name : names) {
            try {
                Field field = target.getClass().getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(target);
                if (value != null) {
                    return value;
                }
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * getMethod finds only public no-argument methods, inherited ones included. Any lookup or
     * invocation failure returns null, so callers fall through to their next name.
     */
    private static Object call(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Lowercases, turns underscores and hyphens into spaces, and capitalises the first letter
     * after each whitespace; TAPU-KOKO becomes Tapu Koko.
     */
    private static String prettyName(String raw) {
        if (raw == null || raw.isBlank()) {
            return "Pokemon";
        }

        String value = raw.toLowerCase(Locale.ROOT).replace('_', ' ').replace('-', ' ');
        StringBuilder builder = new StringBuilder(value.length());
        boolean upperNext = true;
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            if (Character.isWhitespace(character)) {
                builder.append(character);
                upperNext = true;
            } else if (upperNext) {
                builder.append(Character.toUpperCase(character));
                upperNext = false;
            } else {
                builder.append(character);
            }
        }
        return builder.toString();
    }

    /**
     * Builds comparison keys, and null becomes empty. Namespace and egg-group prefixes are removed
     * before underscores, so egg_group. is still matched. Example: cobblemon:Water_1 loses its
     * prefix and its underscore and becomes water1.
     */
    private static String normalize(String value) {
        if (value == null) {
            return "";
        }

        return value.toLowerCase(Locale.ROOT)
                .replace("minecraft:", "")
                .replace("cobblemon:", "")
                .replace("egg_group.", "")
                .replace("egg_group", "")
                .replace("egggroup.", "")
                .replace("egggroup", "")
                .replace(" ", "")
                .replace("_", "")
                .replace("-", "")
                .trim();
    }

    /**
     * UNKNOWN marks a gender that could not be read or matched. GENDERLESS is kept apart, although
     * both fail the male and female checks the same way.
     */
    private enum PokemonGender {
        MALE,
        FEMALE,
        GENDERLESS,
        UNKNOWN
    }

    /**
     * A null or blank message is replaced by a default text, so a result always carries something
     * to show.
     */
    public record AutoPairResult(boolean success, String message) {
        public static AutoPairResult success(String message) {
            return new AutoPairResult(true, message == null || message.isBlank() ? "Pair added" : message);
        }

        public static AutoPairResult fail(String message) {
            return new AutoPairResult(false, message == null || message.isBlank() ? "No pair found" : message);
        }
    }

    private record PendingPick(UUID pokemonUuid, PCPosition position, String speciesName) {
    }

    private record ResolvedPick(UUID pokemonUuid, Pokemon pokemon, PCPosition position, String speciesName) {
    }

    /**
     * The egg-group tokens and the ditto and undiscovered flags are fixed when infoFrom builds the
     * record, so later checks never reread the Pokémon.
     */
    private record PokemonInfo(
            UUID uuid,
            Pokemon pokemon,
            PCPosition position,
            String speciesName,
            String normalizedSpeciesName,
            PokemonGender gender,
            Set<String> eggGroups,
            boolean ditto,
            boolean undiscovered
    ) {
        boolean hasNormalGender() {
            return gender == PokemonGender.MALE || gender == PokemonGender.FEMALE;
        }

        boolean breedableWithDitto() {
            return !ditto && !undiscovered;
        }
    }

    /**
     * score orders partners with the highest first, and label names the tier that produced it.
     */
    private record PairCandidate(PcSearchResultEntry entry, PokemonInfo partner, int score, String label) {
    }

    /**
     * Index entry holding a search result together with its info, computed once per index build so
     * scoring does not repeat the reflection.
     */
    private record PairCandidateSeed(PcSearchResultEntry entry, PokemonInfo info) {
    }
}
