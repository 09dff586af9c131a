package net.minecraft.core;

/** Stand-in for Minecraft's Vec3i: an integer position or offset. */
public class Vec3i implements Comparable<Vec3i> {
	private final int x;
	private final int y;
	private final int z;

	public Vec3i(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }

	@Override
	public boolean equals(Object other) {
		return other instanceof Vec3i v && x == v.x && y == v.y && z == v.z;
	}

	@Override
	public int hashCode() { return (y + z * 31) * 31 + x; }

	@Override
	public int compareTo(Vec3i other) {
		return y != other.y ? Integer.compare(y, other.y) : z != other.z ? Integer.compare(z, other.z) : Integer.compare(x, other.x);
	}

	/**
	 * Minecraft prints the class name with x=, y= and z= fields; this stub prints only the
	 * bracketed numbers.
	 */
	@Override
	public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
