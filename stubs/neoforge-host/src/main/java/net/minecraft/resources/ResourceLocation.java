package net.minecraft.resources;

import java.util.Objects;

/** Stand-in for Minecraft's ResourceLocation: a namespaced id such as ore_casino:slot_machine. */
public final class ResourceLocation implements Comparable<ResourceLocation> {
	private final String namespace;
	private final String path;

	private ResourceLocation(String namespace, String path) {
		// Throws IllegalArgumentException, while Minecraft throws ResourceLocationException.
		if (!validNamespace(namespace) || !validPath(path)) throw new IllegalArgumentException(namespace + ":" + path + " is not a valid id");
		this.namespace = namespace;
		this.path = path;
	}

	public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
		return new ResourceLocation(namespace, path);
	}

	public static ResourceLocation withDefaultNamespace(String path) {
		return new ResourceLocation("minecraft", path);
	}

	/** "slot_machine" reads as minecraft:slot_machine. */
	public static ResourceLocation parse(String id) {
		int colon = id.indexOf(':');
		return colon < 0 ? withDefaultNamespace(id) : new ResourceLocation(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
	}

	public static ResourceLocation tryParse(String id) {
		try {
			return parse(id);
		} catch (IllegalArgumentException error) {
			return null;
		}
	}

	private static boolean validNamespace(String value) {
		return !value.isEmpty() && value.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
	}

	private static boolean validPath(String value) {
		return value.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
	}

	public String getNamespace() { return namespace; }
	public String getPath() { return path; }

	public String toLanguageKey(String prefix) {
		return prefix + "." + namespace + "." + path.replace('/', '.');
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ResourceLocation location && namespace.equals(location.namespace) && path.equals(location.path);
	}

	@Override
	public int hashCode() { return Objects.hash(namespace, path); }

	@Override
	public String toString() { return namespace + ":" + path; }

	@Override
	public int compareTo(ResourceLocation other) {
		int result = path.compareTo(other.path);
		return result != 0 ? result : namespace.compareTo(other.namespace);
	}
}
