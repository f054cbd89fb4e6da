/*
 * Adds the mod's two sounds and ten simple particle types to the game registries, each under the
 * id its Sounds or ModParticles entry supplies. The static flag and synchronized method make every
 * call after the first return at once, so repeated setup never tries to register the same ids
 * again.
 */
package com.nortevan.cobblemoncinematics.fabric;

import com.nortevan.cobblemoncinematics.particle.ModParticles;
import com.nortevan.cobblemoncinematics.sounds.Sounds;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2378;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class FabricRegistries {
    /**
     * Read and written only inside the synchronized register method, so two threads cannot both
     * get past the check.
     */
    private static boolean registered;

    private FabricRegistries() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;

        // Each sound is built from its own id with the same 64.0f value; changing one sound's
        // value means editing only its entry here.
        class_2378.method_10230(
                class_7923.field_41172,
                Sounds.INTRO_SOUND.id(),
                class_3414.method_47909(Sounds.INTRO_SOUND.id(), 64.0f));
        class_2378.method_10230(
                class_7923.field_41172,
                Sounds.MUSIC_SOUND.id(),
                class_3414.method_47909(Sounds.MUSIC_SOUND.id(), 64.0f));

        // Every particle listed in ModParticles needs its own line here; an entry left out never
        // gets a particle type.
        registerParticle(ModParticles.SAND_GRAIN_1);
        registerParticle(ModParticles.SAND_GRAIN_2);
        registerParticle(ModParticles.TUMBLEWEED);
        registerParticle(ModParticles.WIND_GUST);
        registerParticle(ModParticles.LIGHTNING_RESIDUE);
        registerParticle(ModParticles.HEAT_SHIMMER);
        registerParticle(ModParticles.SUN_DRIP);
        registerParticle(ModParticles.WIND_SNOW);
        registerParticle(ModParticles.RAIN_STREAK);
        registerParticle(ModParticles.HAIL_ICE);
    }

    /**
     * Each particle gets a new Fabric simple particle type with no options, keyed by the id held
     * on the ModParticles entry.
     */
    private static void registerParticle(ModParticles.RegisteredSimpleParticle particle) {
        class_2378.method_10230(
                class_7923.field_41180,
                particle.id(),
                FabricParticleTypes.simple());
    }
}
