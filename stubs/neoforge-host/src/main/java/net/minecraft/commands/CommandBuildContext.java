package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

/** Stand-in for Minecraft's CommandBuildContext: the registries that command arguments may look in. */
public interface CommandBuildContext extends HolderLookup.Provider {
}
