/* Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.ParticleEngine (not served here): particle providers by type, live particles ticked and dropped when dead. */
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * Holds all live particles in one list and adds each one at once, where Minecraft queues new
 * particles until its next tick and keeps a queue of up to 16384 per render type; here the 16384
 * cap is shared by every type, and adding past it drops the oldest particle overall.
 */
public class ParticleEngine {
    private static final int MAX_PARTICLES = 16384;

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final Minecraft minecraft;
    private ClientLevel level;

    public ParticleEngine(Minecraft minecraft) {
        this.minecraft = minecraft;
        registerVanillaProviders();
    }

    /** Minecraft's own providers for the vanilla types the mods spawn, as plain sprite particles. */
    private void registerVanillaProviders() {
        register(ParticleTypes.SNOWFLAKE, (type, level, x, y, z, xSpeed, ySpeed, zSpeed) ->
                new VanillaParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, vanillaSprite("snowflake"), 0.225F, 1.0F));
        register(ParticleTypes.DUST, (DustParticleOptions dust, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) -> {
            VanillaParticle particle = new VanillaParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, vanillaSprite("generic_0"), 0.0F, 0.96F);
            particle.setColor(dust.getColor().x(), dust.getColor().y(), dust.getColor().z());
            particle.scale(dust.getScale());
            return particle;
        });
    }

    private TextureAtlasSprite vanillaSprite(String name) {
        return minecraft.getTextureAtlas(TextureAtlas.LOCATION_PARTICLES).apply(ResourceLocation.withDefaultNamespace(name));
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Registers a provider made from the sprite set that the type's particles/<name>.json lists. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // Sprites are read here at once from the class path, and a missing JSON throws at
        // registration; Minecraft fills the sprite set later, on resource reload.
        providers.put(type, registration.create(loadSprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type))));
    }

    private SpriteSet loadSprites(ResourceLocation id) {
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing particle definition " + path);
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement texture : json.getAsJsonArray("textures")) {
                String name = texture.getAsString();
                ResourceLocation textureId = name.contains(":")
                        ? ResourceLocation.fromNamespaceAndPath(name.substring(0, name.indexOf(':')), name.substring(name.indexOf(':') + 1))
                        : ResourceLocation.withDefaultNamespace(name);
                sprites.add(minecraft.getTextureAtlas(TextureAtlas.LOCATION_PARTICLES).apply(textureId));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
        return new SpriteList(sprites);
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        followLevel();
        if (provider == null || level == null) {
            return null;
        }
        Particle particle = provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    public void add(Particle particle) {
        if (particles.size() >= MAX_PARTICLES) {
            particles.removeFirst();
        }
        particles.add(particle);
    }

    public void tick() {
        followLevel();
        for (Particle particle : List.copyOf(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    /** Particles belong to the level they were made in: a new level starts with none. */
    private void followLevel() {
        if (level != minecraft.level) {
            level = minecraft.level;
            particles.clear();
        }
    }

    public List<Particle> getParticles() {
        return particles;
    }

    /** A vanilla particle drifting with the given gravity and friction. */
    private static final class VanillaParticle extends TextureSheetParticle {
        VanillaParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
                TextureAtlasSprite sprite, float gravity, float friction) {
            super(level, x, y, z, xSpeed, ySpeed, zSpeed);
            this.xd = xSpeed;
            this.yd = ySpeed;
            this.zd = zSpeed;
            this.gravity = gravity;
            this.friction = friction;
            this.lifetime = (int) (8.0 / (random.nextDouble() * 0.8 + 0.2));
            setSprite(sprite);
        }

        void setColor(float red, float green, float blue) {
            rCol = red;
            gCol = green;
            bCol = blue;
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
        }
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** The sprites of one particle type, picked by age or at random. */
    public record SpriteList(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            // The Math.max guard makes a zero lifetime pick the first sprite, where Minecraft's
            // sprite set divides by the lifetime as it is.
            return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }
    }
}
