package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's Gui: the chat and the action bar, kept as lines and handed to the host. */
public class Gui {
	private final List<String> chat = new ArrayList<>();
	private String overlay = "";
	private final BiConsumer<Component, Boolean> printer;

	public Gui(BiConsumer<Component, Boolean> printer) {
		this.printer = printer;
	}

	public void receive(Component message, boolean actionBar) {
		if (actionBar) overlay = message.getString();
		else chat.add(message.getString());
		printer.accept(message, actionBar);
	}

	public List<String> chat() { return chat; }
	public String overlay() { return overlay; }
}
