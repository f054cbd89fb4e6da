/*
 * Declares the mod's sound events and particle types through NeoForge deferred registers under the
 * "cobblemoncinematiccombat" namespace. The static block queues the entries when the class loads,
 * and register attaches both registers to the mod event bus so the game creates them during
 * registration.
 */
package com.nortevan.cobblemoncinematics.neoforge;

import com.nortevan.cobblemoncinematics.particle.ModParticles;
import com.nortevan.cobblemoncinematics.sounds.Sounds;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NeoForgeRegistries {
	private static final DeferredRegister<SoundEvent> SOUND_EVENTS =
			DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "cobblemoncinematiccombat");
	private static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
			DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "cobblemoncinematiccombat");

	static {
		// Entries are named by the id's path only, so the namespace comes from the register and
		// not from the id. Both sounds use a fixed audible range of 64 blocks.
		SOUND_EVENTS.register(Sounds.INTRO_SOUND.id().getPath(), key -> SoundEvent.createFixedRangeEvent(key, 64F));
		SOUND_EVENTS.register(Sounds.MUSIC_SOUND.id().getPath(), key -> SoundEvent.createFixedRangeEvent(key, 64F));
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

	private NeoForgeRegistries() {
	}

	/**
	 * Calling this method loads the class first, so the static block has already queued every
	 * entry before the registers are attached.
	 */
	public static void register(IEventBus modEventBus) {
		SOUND_EVENTS.register(modEventBus);
		PARTICLE_TYPES.register(modEventBus);
	}

	private static void registerParticle(ModParticles.RegisteredSimpleParticle particle) {
		// The false argument leaves the particle type's override-limiter flag off.
		PARTICLE_TYPES.register(particle.id().getPath(), () -> new SimpleParticleType(false));
	}
}
