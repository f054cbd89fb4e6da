/* Stand-in for Fabric API's net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry (not served here): hands sprite-based factories to the client's particle engine. */
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

public final class ParticleFactoryRegistry {
    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();

    private ParticleFactoryRegistry() {
    }

    public static ParticleFactoryRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Fabric API also offers an overload taking a plain ParticleProvider; only this sprite-based
     * one exists here.
     */
    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        Minecraft.getInstance().particleEngine.register(type, sprites -> factory.create(new FabricSpriteProvider() {
            @Override
            public TextureAtlasSprite get(int age, int lifetime) {
                return sprites.get(age, lifetime);
            }

            @Override
            public TextureAtlasSprite get(RandomSource random) {
                return sprites.get(random);
            }
        }));
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(FabricSpriteProvider provider);
    }
}
