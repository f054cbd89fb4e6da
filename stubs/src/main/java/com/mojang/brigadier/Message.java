/* Stand-in for Brigadier's com.mojang.brigadier.Message (not served here): members the mods call. */
package com.mojang.brigadier;

public interface Message {
    String getString();
}
