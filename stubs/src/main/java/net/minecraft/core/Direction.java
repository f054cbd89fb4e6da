/* Stand-in for Minecraft 1.21.1's net.minecraft.core.Direction (not served here): the six faces. */
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
