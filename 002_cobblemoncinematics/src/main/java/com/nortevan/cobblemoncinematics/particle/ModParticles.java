/*
 * Holds named handles for the mod's custom simple particle types, each built from a path under one
 * fixed namespace. A handle stores only its resource location. get() looks up the built-in
 * particle registry on every call, so it succeeds only after the particles have been registered
 * there.
 */
package com.nortevan.cobblemoncinematics.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ModParticles {
    public static final RegisteredSimpleParticle SAND_GRAIN_1 = new RegisteredSimpleParticle("sand_grain_1");
    public static final RegisteredSimpleParticle SAND_GRAIN_2 = new RegisteredSimpleParticle("sand_grain_2");
    public static final RegisteredSimpleParticle TUMBLEWEED = new RegisteredSimpleParticle("tumbleweed");
    public static final RegisteredSimpleParticle WIND_GUST = new RegisteredSimpleParticle("wind_gust");
    public static final RegisteredSimpleParticle LIGHTNING_RESIDUE = new RegisteredSimpleParticle("lightning_residue");
    public static final RegisteredSimpleParticle HEAT_SHIMMER = new RegisteredSimpleParticle("heat_shimmer");
    public static final RegisteredSimpleParticle SUN_DRIP = new RegisteredSimpleParticle("sun_drip");
    public static final RegisteredSimpleParticle WIND_SNOW = new RegisteredSimpleParticle("wind_snow");
    public static final RegisteredSimpleParticle RAIN_STREAK = new RegisteredSimpleParticle("rain_streak");
    public static final RegisteredSimpleParticle HAIL_ICE = new RegisteredSimpleParticle("hail_ice");

    private ModParticles() {}

    public static final class RegisteredSimpleParticle {
        private final ResourceLocation id;

        private RegisteredSimpleParticle(String path) {
            // The namespace is fixed here, so every handle shares it and only the path differs;
            // for example, "tumbleweed" yields cobblemoncinematiccombat:tumbleweed.
            this.id = ResourceLocation.fromNamespaceAndPath("cobblemoncinematiccombat", path);
        }

        public ResourceLocation id() {
            return id;
        }

        public SimpleParticleType get() {
            // The lookup happens at call time, not in the constructor, so creating the static
            // fields does not depend on the registry being filled yet.
            ParticleType<?> particleType = BuiltInRegistries.PARTICLE_TYPE.get(id);
            if (particleType instanceof SimpleParticleType simpleParticleType) {
                return simpleParticleType;
            }
            // Any lookup result that is not a SimpleParticleType ends in this exception, so
            // callers never receive null.
            throw new IllegalStateException("Particle not registered: " + id);
        }
    }
}
