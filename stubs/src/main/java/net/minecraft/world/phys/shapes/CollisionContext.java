/* Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.CollisionContext (not served here): who collides (only "nobody in particular"). */
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
