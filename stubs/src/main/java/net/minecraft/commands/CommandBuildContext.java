/* Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandBuildContext (not served here): the registry lookups commands are built with. */
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
    /** A context over the stand-in's one set of registries (the built-in ones). */
    static CommandBuildContext simple() {
        return new CommandBuildContext() {
        };
    }
}
