/* Stand-in for Minecraft 1.21.1's net.minecraft.Util (not served here): its monotonic millisecond clock. */
package net.minecraft;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
