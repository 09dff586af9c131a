package net.minecraft.server.packs;

/** Stand-in for Minecraft's PackType: resource packs for the client, data packs for the server. */
public enum PackType {
	CLIENT_RESOURCES("assets"), SERVER_DATA("data");

	private final String directory;

	PackType(String directory) {
		this.directory = directory;
	}

	public String getDirectory() { return directory; }
}
