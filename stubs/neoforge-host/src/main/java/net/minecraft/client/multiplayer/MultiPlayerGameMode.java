package net.minecraft.client.multiplayer;

/** Stand-in for Minecraft's MultiPlayerGameMode: the client's side of player actions. */
public class MultiPlayerGameMode {
	private final ClientPacketListener connection;

	public MultiPlayerGameMode(ClientPacketListener connection) {
		this.connection = connection;
	}

	/** A screen button click: the server menu's clickMenuButton gets the id. */
	public void handleInventoryButtonClick(int containerId, int buttonId) {
		connection.sendContainerButtonClick(containerId, buttonId);
	}
}
