package net.minecraft.core;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

/** Stand-in for Minecraft's Direction. */
public enum Direction implements StringRepresentable {
	DOWN(0, -1, 0, -1),
	UP(0, 1, 0, -1),
	NORTH(0, 0, -1, 2),
	SOUTH(0, 0, 1, 0),
	WEST(-1, 0, 0, 1),
	EAST(1, 0, 0, 3);

	private final int stepX;
	private final int stepY;
	private final int stepZ;
	private final int data2d;

	Direction(int stepX, int stepY, int stepZ, int data2d) {
		this.stepX = stepX;
		this.stepY = stepY;
		this.stepZ = stepZ;
		this.data2d = data2d;
	}

	public int getStepX() { return stepX; }
	public int getStepY() { return stepY; }
	public int getStepZ() { return stepZ; }
	public String getName() { return name().toLowerCase(Locale.ROOT); }

	@Override
	public String getSerializedName() { return getName(); }

	public Axis getAxis() { return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z; }

	public Direction getOpposite() {
		return switch (this) {
			case DOWN -> UP;
			case UP -> DOWN;
			case NORTH -> SOUTH;
			case SOUTH -> NORTH;
			case WEST -> EAST;
			case EAST -> WEST;
		};
	}

	public Direction getClockWise() {
		return switch (this) {
			case NORTH -> EAST;
			case EAST -> SOUTH;
			case SOUTH -> WEST;
			case WEST -> NORTH;
			default -> throw new IllegalStateException(this + " has no clockwise neighbour");
		};
	}

	public Direction getCounterClockWise() { return getClockWise().getOpposite(); }

	/** South is 0 degrees, west 90, north 180 and east 270. */
	public float toYRot() { return (data2d & 3) * 90; }

	public static Direction fromYRot(double yRot) {
		return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
	}

	public static Direction from2DDataValue(int value) {
		// Negative values wrap with floorMod here, so -1 gives EAST; the game takes the absolute
		// remainder, so -1 gives WEST.
		for (Direction direction : values()) if (direction.data2d == Math.floorMod(value, 4)) return direction;
		return NORTH;
	}

	public static Direction byName(String name) {
		if (name == null) return null;
		for (Direction direction : values()) if (direction.getName().equals(name)) return direction;
		return null;
	}

	/** Stand-in for Direction.Axis. */
	public enum Axis {
		X, Y, Z;

		public boolean isHorizontal() { return this != Y; }
	}
}
