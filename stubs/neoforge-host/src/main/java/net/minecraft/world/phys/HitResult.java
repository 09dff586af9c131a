package net.minecraft.world.phys;

/** Stand-in for Minecraft's HitResult: what a player's look ray met. */
public abstract class HitResult {
	protected final Vec3 location;

	protected HitResult(Vec3 location) {
		this.location = location;
	}

	public Vec3 getLocation() { return location; }
}
