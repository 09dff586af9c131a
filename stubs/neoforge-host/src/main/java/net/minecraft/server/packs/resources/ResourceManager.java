package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's ResourceManager: looks a file up in the packs, the top one first. */
public interface ResourceManager {
	Optional<Resource> getResource(ResourceLocation location);
}
