/*
 * Fabric client entry point: it runs the shared init with the client flag true, then registers
 * client networking and client hooks. It binds each of ten mod particle types to the provider that
 * builds its client particle. It then drives the client loader and the weather systems from one
 * end-of-client-tick hook.
 */
package com.nortevan.cobblemoncinematics.fabric;

import com.nortevan.cobblemoncinematics.CobblemonCinematicCombat;
import com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager;
import com.nortevan.cobblemoncinematics.client.weather.particle.HailIceParticle;
import com.nortevan.cobblemoncinematics.client.weather.particle.HeatShimmerParticle;
import com.nortevan.cobblemoncinematics.client.weather.particle.LightningResidueParticle;
import com.nortevan.cobblemoncinematics.client.weather.particle.RainStreakParticle;
import com.nortevan.cobblemoncinematics.client.weather.particle.SandGrainParticle;
import com.nortevan.cobblemoncinematics.client.weather.particle.SunDripParticle;
import com.nortevan.cobblemoncinematics.client.weather.particle.TumbleweedParticle;
import com.nortevan.cobblemoncinematics.client.weather.particle.WindGustParticle;
import com.nortevan.cobblemoncinematics.client.weather.particle.WindSnowParticle;
import com.nortevan.cobblemoncinematics.common.loading.ClientLoader;
import com.nortevan.cobblemoncinematics.particle.ModParticles;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

public final class CobblemonCinematicCombatFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // True selects the client path of the shared init; the server entry point passes false.
        CobblemonCinematicCombat.init(FabricPlatform.INSTANCE, true);
        FabricNetworking.registerClient();
        FabricClientHooks.register();

        // Each particle type needs a provider registered here, or the client has no way to build
        // that particle when it spawns.
        var particles = ParticleFactoryRegistry.getInstance();
        // Both sand grain types share the same provider class.
        particles.register(ModParticles.SAND_GRAIN_1.get(), SandGrainParticle.Provider::new);
        particles.register(ModParticles.SAND_GRAIN_2.get(), SandGrainParticle.Provider::new);
        particles.register(ModParticles.TUMBLEWEED.get(), TumbleweedParticle.Provider::new);
        particles.register(ModParticles.WIND_GUST.get(), WindGustParticle.Provider::new);
        particles.register(ModParticles.LIGHTNING_RESIDUE.get(), LightningResidueParticle.Provider::new);
        particles.register(ModParticles.HEAT_SHIMMER.get(), HeatShimmerParticle.Provider::new);
        particles.register(ModParticles.SUN_DRIP.get(), SunDripParticle.Provider::new);
        particles.register(ModParticles.WIND_SNOW.get(), WindSnowParticle.Provider::new);
        particles.register(ModParticles.RAIN_STREAK.get(), RainStreakParticle.Provider::new);
        particles.register(ModParticles.HAIL_ICE.get(), HailIceParticle.Provider::new);

        // Each client tick runs the loader first, then the weather manager, then the weather post
        // effects.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ClientLoader.tick();
            ClientWeatherManager.tick();
            FabricWeatherClient.tickPostEffects();
        });
    }
}
