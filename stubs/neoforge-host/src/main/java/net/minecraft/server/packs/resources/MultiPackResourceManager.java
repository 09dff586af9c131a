package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * Stand-in for Minecraft's MultiPackResourceManager. The packs are the classes' own resources (the
 * game's and the mods' built-in pack) and, for data, each folder under world/datapacks, in name
 * order; a later pack wins.
 */
public class MultiPackResourceManager implements ResourceManager {
	private final PackType type;
	private final List<Path> folders;

	public MultiPackResourceManager(PackType type, Path packsFolder) {
		this.type = type;
		List<Path> found = new ArrayList<>();
		if (packsFolder != null && Files.isDirectory(packsFolder)) {
			try (Stream<Path> packs = Files.list(packsFolder)) {
				// Only folders count as packs here, so zip data packs, which Minecraft also loads,
				// are skipped.
				packs.filter(Files::isDirectory).sorted().forEach(found::add);
			} catch (java.io.IOException error) {
				System.err.println("Couldn't list packs in " + packsFolder + ": " + error);
			}
		}
		folders = List.copyOf(found);
	}

	@Override
	public Optional<Resource> getResource(ResourceLocation location) {
		String path = type.getDirectory() + "/" + location.getNamespace() + "/" + location.getPath();
		for (int i = folders.size() - 1; i >= 0; i--) {
			Path file = folders.get(i).resolve(path);
			if (Files.isRegularFile(file)) return Optional.of(new Resource(() -> Files.newInputStream(file)));
		}
		URL builtIn = Thread.currentThread().getContextClassLoader().getResource(path);
		if (builtIn == null) return Optional.empty();
		return Optional.of(new Resource(() -> (InputStream) builtIn.openStream()));
	}
}
