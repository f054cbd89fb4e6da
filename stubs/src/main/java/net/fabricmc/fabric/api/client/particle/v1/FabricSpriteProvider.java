/* Stand-in for Fabric API's net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider (not served here): a particle type's sprites. */
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.client.particle.SpriteSet;

public interface FabricSpriteProvider extends SpriteSet {
}
