package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_3264;

/** Stand-in for Fabric API's ResourceManagerHelper: the reload listeners mods add per pack type. */
public final class ResourceManagerHelper {
	private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);
	private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

	private ResourceManagerHelper() {}

	public static ResourceManagerHelper get(class_3264 type) {
		return HELPERS.computeIfAbsent(type, key -> new ResourceManagerHelper());
	}

	public void registerReloadListener(IdentifiableResourceReloadListener listener) {
		for (IdentifiableResourceReloadListener known : listeners) {
			// A repeated id throws here; Fabric API logs a warning and skips the second listener.
			if (known.getFabricId().equals(listener.getFabricId())) throw new IllegalStateException("reload listener " + listener.getFabricId() + " is registered already");
		}
		listeners.add(listener);
	}

	public List<IdentifiableResourceReloadListener> listeners() { return List.copyOf(listeners); }
}
