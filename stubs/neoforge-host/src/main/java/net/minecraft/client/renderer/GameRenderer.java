package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** Stand-in for Minecraft's GameRenderer: it holds the main camera. */
public class GameRenderer {
	private final Camera mainCamera = new Camera();

	public Camera getMainCamera() { return mainCamera; }
}
