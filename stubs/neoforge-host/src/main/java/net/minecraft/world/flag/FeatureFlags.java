package net.minecraft.world.flag;

/** Stand-in for Minecraft's FeatureFlags. */
public final class FeatureFlags {
	/**
	 * An empty object in this stub, unlike Minecraft, where this set holds the vanilla feature
	 * flag.
	 */
	public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet();

	private FeatureFlags() {}
}
