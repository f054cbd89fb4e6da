/*
 * Registers, on the client-only mod event bus, a sprite-set-based provider for each of the ten
 * weather particle types declared in ModParticles, tying each type to the Provider class that
 * builds its particle.
 */
package com.nortevan.cobblemoncinematics.client.weather.particle;

import com.nortevan.cobblemoncinematics.particle.ModParticles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

@EventBusSubscriber(modid = "cobblemoncinematiccombat", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModParticleProviders {

    /**
     * Private constructor; only the static handler is used.
     */
    private ModParticleProviders() {}

    /**
     * Each registerSpriteSet call hands that type's SpriteSet to the Provider constructor; both
     * sand grain types use SandGrainParticle, so they share identical motion and colour logic,
     * each with its own registered sprite set.
     */
    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.SAND_GRAIN_1.get(), SandGrainParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SAND_GRAIN_2.get(), SandGrainParticle.Provider::new);
        event.registerSpriteSet(ModParticles.TUMBLEWEED.get(), TumbleweedParticle.Provider::new);
        event.registerSpriteSet(ModParticles.WIND_GUST.get(), WindGustParticle.Provider::new);
        event.registerSpriteSet(ModParticles.LIGHTNING_RESIDUE.get(), LightningResidueParticle.Provider::new);
        event.registerSpriteSet(ModParticles.HEAT_SHIMMER.get(), HeatShimmerParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SUN_DRIP.get(), SunDripParticle.Provider::new);
        event.registerSpriteSet(ModParticles.WIND_SNOW.get(), WindSnowParticle.Provider::new);
        event.registerSpriteSet(ModParticles.RAIN_STREAK.get(), RainStreakParticle.Provider::new);
        event.registerSpriteSet(ModParticles.HAIL_ICE.get(), HailIceParticle.Provider::new);
    }
}
