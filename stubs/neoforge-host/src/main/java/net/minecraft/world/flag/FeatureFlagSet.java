package net.minecraft.world.flag;

/** Stand-in for Minecraft's FeatureFlagSet: the experimental features something needs. */
public final class FeatureFlagSet {
}
