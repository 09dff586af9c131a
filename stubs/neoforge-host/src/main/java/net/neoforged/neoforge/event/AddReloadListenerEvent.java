package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's AddReloadListenerEvent: fired on every server data load and reload. */
public class AddReloadListenerEvent extends Event {
	private final List<PreparableReloadListener> listeners = new ArrayList<>();

	public void addListener(PreparableReloadListener listener) { listeners.add(listener); }
	public List<PreparableReloadListener> getListeners() { return List.copyOf(listeners); }
}
