package net.minecraft.util.profiling;

/** Stand-in for Minecraft's ProfilerFiller: records timing sections; the stand-in keeps none. */
public interface ProfilerFiller {
	ProfilerFiller INACTIVE = new ProfilerFiller() {};
}
