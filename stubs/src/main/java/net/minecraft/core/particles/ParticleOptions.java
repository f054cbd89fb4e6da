/* Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleOptions (not served here): a particle to spawn. */
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
