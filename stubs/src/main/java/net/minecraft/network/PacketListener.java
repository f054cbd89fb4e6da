/* Stand-in for Minecraft 1.21.1's net.minecraft.network.PacketListener (not served here): what receives packets. */
package net.minecraft.network;

public interface PacketListener {
}
