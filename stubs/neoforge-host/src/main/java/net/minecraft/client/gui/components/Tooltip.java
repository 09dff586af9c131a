package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's Tooltip: a widget's hover text, which the stand-in does not show. */
public class Tooltip {
	private Tooltip() {}

	public static Tooltip create(Component message) { return new Tooltip(); }
}
