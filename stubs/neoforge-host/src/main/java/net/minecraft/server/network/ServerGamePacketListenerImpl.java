package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's ServerGamePacketListenerImpl: the link between a server player and its
 * client. Packets each way wait in a queue until the host delivers them, as a network would.
 */
public class ServerGamePacketListenerImpl {
	public final ServerPlayer player;
	private final ClientGamePacketListener client;
	private final Queue<Packet<ClientGamePacketListener>> toClient = new ArrayDeque<>();
	private final Queue<Runnable> toServer = new ArrayDeque<>();

	public ServerGamePacketListenerImpl(ServerPlayer player, ClientGamePacketListener client) {
		this.player = player;
		this.client = client;
	}

	public void send(Packet<ClientGamePacketListener> packet) { toClient.add(packet); }

	/** Called by the client: queues an action for the server's main thread. */
	public void receive(Runnable serverAction) { toServer.add(serverAction); }

	/** Runs what the client sent, then hands the client what the server sent; true if anything moved. */
	public boolean deliver() {
		boolean moved = false;
		for (Runnable action; (action = toServer.poll()) != null; moved = true) if (!player.hasDisconnected()) action.run();
		for (Packet<ClientGamePacketListener> packet; (packet = toClient.poll()) != null; moved = true) packet.handle(client);
		return moved;
	}

	/** The container button packet: the server menu's clickMenuButton, then a broadcast. */
	public void handleContainerButtonClick(int containerId, int buttonId) {
		if (player.containerMenu.containerId == containerId && player.containerMenu.stillValid(player) && player.containerMenu.clickMenuButton(player, buttonId)) {
			player.containerMenu.broadcastChanges();
		}
	}

	/** The container close packet: the server closes the menu without telling the client back. */
	public void handleContainerClose(int containerId) {
		if (player.containerMenu.containerId == containerId) player.doCloseContainer();
	}
}
