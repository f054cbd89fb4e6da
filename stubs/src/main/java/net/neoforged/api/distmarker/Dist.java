/* Stand-in for NeoForge 1.21.1's net.neoforged.api.distmarker.Dist (not served here). */
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
