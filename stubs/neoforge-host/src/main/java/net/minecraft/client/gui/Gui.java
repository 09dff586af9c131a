package net.minecraft.client.gui;

import java.util.function.BiConsumer;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's Gui: the chat and the action bar, handed to the host to print. */
public class Gui {
	private final BiConsumer<Component, Boolean> printer;

	public Gui(BiConsumer<Component, Boolean> printer) {
		this.printer = printer;
	}

	public void receive(Component message, boolean actionBar) {
		printer.accept(message, actionBar);
	}
}
