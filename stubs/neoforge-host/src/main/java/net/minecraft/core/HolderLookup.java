package net.minecraft.core;

/** Stand-in for Minecraft's HolderLookup: what the game hands to saving and loading. */
public interface HolderLookup {
	/** Access to the registries while data is saved or loaded. */
	interface Provider {
	}
}
