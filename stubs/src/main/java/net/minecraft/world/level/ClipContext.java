/* Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ClipContext (not served here): a ray for Level.clip. */
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** Which block shapes stop the ray; the stand-in's blocks are full cubes, so all kinds agree. */
    public enum Block {
        COLLIDER
    }

    /** Which fluids stop the ray; the stand-in has none. */
    public enum Fluid {
        NONE
    }
}
