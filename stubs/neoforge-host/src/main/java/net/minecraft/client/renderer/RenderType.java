package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's RenderType: how a batch of vertices is drawn, and with which texture. */
public class RenderType {
	private final String name;
	private final ResourceLocation texture;

	protected RenderType(String name, ResourceLocation texture) {
		this.name = name;
		this.texture = texture;
	}

	/**
	 * Builds a new instance on every call, whereas the game caches one render type per texture.
	 */
	public static RenderType entitySolid(ResourceLocation texture) { return new RenderType("entity_solid", texture); }

	@Override
	public String toString() { return name + "[" + texture + "]"; }
}
