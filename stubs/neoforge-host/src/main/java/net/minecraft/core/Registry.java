package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's registries: values by id and by numeric id, in registration order. A
 * registry with a default id answers unknown ids and values with that default, as the block and
 * item registries do with air. Once frozen, a registry takes no more values.
 */
public class Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final ResourceLocation defaultId;
	private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
	private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
	private final List<T> byId = new ArrayList<>();
	private final Map<T, Integer> toId = new IdentityHashMap<>();
	private boolean frozen;

	public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
		this.key = key;
		this.defaultId = defaultId;
	}

	public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
		registry.add(id, value);
		return value;
	}

	public void add(ResourceLocation id, T value) {
		if (frozen) throw new IllegalStateException(id + " comes too late: registry " + key.location() + " takes no more values");
		if (byLocation.containsKey(id)) throw new IllegalStateException("registry " + key.location() + " has " + id + " already");
		if (byValue.containsKey(value)) throw new IllegalStateException("registry " + key.location() + " holds " + value + " already, under " + byValue.get(value));
		byLocation.put(id, value);
		byValue.put(value, id);
		toId.put(value, byId.size());
		byId.add(value);
	}

	public void freeze() { frozen = true; }
	public ResourceKey<? extends Registry<T>> key() { return key; }

	public ResourceLocation getKey(T value) {
		ResourceLocation id = byValue.get(value);
		return id == null ? defaultId : id;
	}

	public T get(ResourceLocation id) {
		T value = id == null ? null : byLocation.get(id);
		return value != null || defaultId == null ? value : byLocation.get(defaultId);
	}

	public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }

	public int getId(T value) {
		Integer id = toId.get(value);
		// Unknown values give -1 even with a default id, whereas the game's defaulted registries
		// answer with the default value's number.
		return id == null ? -1 : id;
	}

	public T byId(int id) {
		T value = id >= 0 && id < byId.size() ? byId.get(id) : null;
		return value != null || defaultId == null ? value : byLocation.get(defaultId);
	}

	public Set<ResourceLocation> keySet() { return byLocation.keySet(); }

	@Override
	public String toString() { return "Registry[" + key.location() + "]"; }
}
