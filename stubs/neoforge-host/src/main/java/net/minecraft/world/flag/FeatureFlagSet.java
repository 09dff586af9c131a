package net.minecraft.world.flag;

import java.util.Set;

/** Stand-in for Minecraft's FeatureFlagSet: the experimental features something needs. */
public final class FeatureFlagSet {
	private final Set<String> flags;

	public FeatureFlagSet(Set<String> flags) {
		this.flags = Set.copyOf(flags);
	}

	public boolean contains(String flag) { return flags.contains(flag); }
}
