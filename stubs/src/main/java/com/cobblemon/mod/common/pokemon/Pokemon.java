/* Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.Pokemon (not served here): members the mods call or probe by reflection, Kotlin getters and setters as Java sees them. */
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private Species species;
    private FormData form;
    private Gender gender = Gender.GENDERLESS;
    private final IVs ivs = new IVs();
    private boolean shiny;
    private int level = 1;
    private String originalTrainer;
    private String originalTrainerName;

    /** IVs start at 0 for every stat. */
    public Pokemon() {
        for (Stats stat : Stats.values()) {
            ivs.set(stat, 0);
        }
    }

    /** The species name (the stand-in has no nicknames or titles). */
    public MutableComponent getDisplayName(boolean showTitle) {
        return Component.literal(species == null ? "Pokémon" : species.getName());
    }

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    /** A new species brings its standard form. */
    public void setSpecies(Species species) {
        this.species = species;
        this.form = species.getStandardForm();
    }

    public FormData getForm() {
        return form;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public IVs getIvs() {
        return ivs;
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** The OT as stored: a player UUID or a trainer name. */
    public String getOriginalTrainer() {
        return originalTrainer;
    }

    public void setOriginalTrainer(String originalTrainer) {
        this.originalTrainer = originalTrainer;
    }

    /** The OT player's display name, once known. */
    public String getOriginalTrainerName() {
        return originalTrainerName;
    }

    public void setOriginalTrainerName(String originalTrainerName) {
        this.originalTrainerName = originalTrainerName;
    }

    public boolean isLegendary() {
        return hasLabel("legendary");
    }

    public boolean isMythical() {
        return hasLabel("mythical");
    }

    public boolean isUltraBeast() {
        return hasLabel("ultra_beast");
    }

    private boolean hasLabel(String label) {
        return species != null && species.getLabels().contains(label);
    }
}
