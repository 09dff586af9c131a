package net.minecraft.world.level.material;

/** Stand-in for Minecraft's MapColor: the colour a block shows on maps, which the stand-in draws no map for. */
public final class MapColor {
	/**
	 * Holds no id or colour, unlike Minecraft's.
	 */
	public static final MapColor STONE = new MapColor();
	public static final MapColor WOOD = new MapColor();
	public static final MapColor COLOR_RED = new MapColor();
	public static final MapColor COLOR_GREEN = new MapColor();
	public static final MapColor COLOR_BLACK = new MapColor();

	private MapColor() {}
}
