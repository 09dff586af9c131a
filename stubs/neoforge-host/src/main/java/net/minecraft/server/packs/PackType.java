package net.minecraft.server.packs;

/** Stand-in for Minecraft's PackType: the server's data packs, the one kind the mod reloads. */
public enum PackType {
	SERVER_DATA("data");

	private final String directory;

	PackType(String directory) {
		this.directory = directory;
	}

	public String getDirectory() { return directory; }
}
