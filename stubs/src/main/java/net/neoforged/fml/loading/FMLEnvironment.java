/* Stand-in for NeoForge 1.21.1's net.neoforged.fml.loading.FMLEnvironment (not served here): the side the game runs on, set by the loader. */
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
