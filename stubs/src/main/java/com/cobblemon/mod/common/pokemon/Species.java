/* Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.Species (not served here): members the mods call or probe by reflection. */
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class Species {
    private final String name;
    private final int nationalPokedexNumber;
    private final FormData standardForm;
    private final Set<EggGroup> eggGroups = EnumSet.noneOf(EggGroup.class);
    private final Set<String> labels = new HashSet<>();

    public Species(String name, int nationalPokedexNumber, float maleRatio) {
        this.name = name;
        this.nationalPokedexNumber = nationalPokedexNumber;
        this.standardForm = new FormData("Normal", maleRatio);
    }

    public String getName() {
        return name;
    }

    public int getNationalPokedexNumber() {
        return nationalPokedexNumber;
    }

    public FormData getStandardForm() {
        return standardForm;
    }

    public Set<EggGroup> getEggGroups() {
        return eggGroups;
    }

    /** Labels such as "legendary", "mythical", "ultra_beast". */
    public Set<String> getLabels() {
        return labels;
    }

    /** cobblemon:<name lowercased, letters and digits only>. */
    public ResourceLocation getResourceIdentifier() {
        return ResourceLocation.fromNamespaceAndPath("cobblemon", name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""));
    }

    @Override
    public String toString() {
        return name;
    }
}
