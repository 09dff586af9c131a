package net.minecraft.world.level.material;

/** Stand-in for Minecraft's MapColor: the colour a block shows on maps. */
public final class MapColor {
	public static final MapColor NONE = new MapColor(0, 0);
	public static final MapColor STONE = new MapColor(11, 0x707070);
	public static final MapColor WOOD = new MapColor(13, 0x8F7748);
	public static final MapColor COLOR_RED = new MapColor(28, 0x993333);
	public static final MapColor COLOR_GREEN = new MapColor(27, 0x667F33);
	public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);
	public final int id;
	public final int col;

	private MapColor(int id, int col) {
		this.id = id;
		this.col = col;
	}
}
