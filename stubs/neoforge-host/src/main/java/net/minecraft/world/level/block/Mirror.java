package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** Stand-in for Minecraft's Mirror: a flip across the x or z axis. */
public enum Mirror {
	/**
	 * There is no NONE constant, unlike Minecraft's Mirror.
	 */
	LEFT_RIGHT, FRONT_BACK;

	/** The rotation that gives the mirrored direction of a horizontal facing. */
	public Rotation getRotation(Direction direction) {
		Direction.Axis axis = direction.getAxis();
		return this == LEFT_RIGHT && axis == Direction.Axis.Z || this == FRONT_BACK && axis == Direction.Axis.X ? Rotation.CLOCKWISE_180 : Rotation.NONE;
	}
}
