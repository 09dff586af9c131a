package net.minecraft.core;

/** Stand-in for Minecraft's RegistryAccess: the built-in registries, as a level hands them out. */
public final class RegistryAccess implements HolderLookup.Provider {
	public static final RegistryAccess BUILT_IN = new RegistryAccess();

	private RegistryAccess() {}
}
