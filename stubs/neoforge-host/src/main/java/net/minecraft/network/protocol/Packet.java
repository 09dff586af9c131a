package net.minecraft.network.protocol;

/** Stand-in for Minecraft's Packet: a message between server and client, handled by a listener. */
public interface Packet<T> {
	void handle(T listener);
}
