/* Stand-in for Cobblemon's com.cobblemon.mod.common.CobblemonEntities (not served here): the Pokémon entity type. */
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class CobblemonEntities {
    public static final EntityType<PokemonEntity> POKEMON = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("cobblemon", "pokemon"),
            new EntityType<>((type, level) -> new PokemonEntity(level, new Pokemon(), type), 1.0F, 1.0F));

    private CobblemonEntities() {
    }
}
