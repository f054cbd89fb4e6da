/* Stand-in for Minecraft 1.21.1's net.minecraft.util.datafix.DataFixTypes (not served here): data kinds for upgrades (none run here). */
package net.minecraft.util.datafix;

public enum DataFixTypes {
    PLAYER
}
