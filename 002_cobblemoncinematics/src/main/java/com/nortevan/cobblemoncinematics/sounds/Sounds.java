package com.nortevan.cobblemoncinematics.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Central registry-key helpers for this mod's sounds.
 *
 * Keeps the ResourceLocation/ResourceKey setup for each sound in one place.
 */
public final class Sounds {

    public static final RegisteredSound INTRO_SOUND = new RegisteredSound("intro");
    public static final RegisteredSound MUSIC_SOUND = new RegisteredSound("music");

    private Sounds() {}

    public static final class RegisteredSound {
        private final ResourceLocation id;
        private final ResourceKey<SoundEvent> key;

        private RegisteredSound(String path) {
            this.id = ResourceLocation.fromNamespaceAndPath("cobblemoncinematiccombat", path);
            this.key = ResourceKey.create(Registries.SOUND_EVENT, id);
        }

        public ResourceLocation id() {
            return id;
        }

        /**
         * Looks up the registered sound event; throws if it is not registered.
         */
        public Holder<SoundEvent> holder() {
            return BuiltInRegistries.SOUND_EVENT.getHolderOrThrow(key);
        }
    }
}
