/* Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel (not served here): the level the client sees. */
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;

public class ClientLevel extends Level {
    /** The integrated server's level of this dimension: its blocks and entities are what chunk and entity packets would bring (null: none). */
    private final Level source;

    public ClientLevel(ResourceKey<Level> dimension) {
        this(dimension, null);
    }

    public ClientLevel(ResourceKey<Level> dimension, Level source) {
        super(dimension);
        this.source = source;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState own = super.getBlockState(pos);
        return source == null || !own.isAir() ? own : source.getBlockState(pos);
    }

    @Override
    public List<Entity> getAllEntities() {
        List<Entity> entities = super.getAllEntities();
        if (source != null) {
            // the client's own copy of an entity (its player) stands for the server's
            source.getAllEntities().stream().filter(e -> entities.stream().noneMatch(own -> own.getUUID().equals(e.getUUID()))).forEach(entities::add);
        }
        return entities;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return source == null ? super.getHeight(type, x, z) : Math.max(super.getHeight(type, x, z), source.getHeight(type, x, z));
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    public void addEntity(Entity entity) {
        addFreshEntity(entity);
    }

    /** Spawns through the client's particle engine (nothing spawns for a type without a provider). */
    public void addParticle(ParticleOptions particleData, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        Minecraft.getInstance().particleEngine.createParticle(particleData, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, x, y, z));
    }

    /** A sound the server plays here: NeoForge's PlayLevelSoundEvent may cancel it first. */
    public void playSeededSound(Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed) {
        PlayLevelSoundEvent.AtPosition event = new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), sound, source);
        NeoForge.EVENT_BUS.post(event);
        if (!event.isCanceled() && event.getSound() != null) {
            playLocalSound(x, y, z, event.getSound().value(), source, volume, pitch, false);
        }
    }
}
