package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's Entity: an id, a position, a look direction and a level. */
public abstract class Entity {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
	private int id = ENTITY_COUNTER.incrementAndGet();
	protected UUID uuid = UUID.randomUUID();
	private Level level;
	private double x;
	private double y;
	private double z;
	private float yRot;
	private boolean removed;
	private boolean shiftKeyDown;
	/**
	 * Seeded with the entity id, so an entity with the same id draws the same numbers each run;
	 * the game gives each entity a random source with no fixed seed.
	 */
	protected final RandomSource random = RandomSource.create(id);

	protected Entity(Level level) {
		this.level = level;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public UUID getUUID() { return uuid; }
	public void setUUID(UUID uuid) { this.uuid = uuid; }
	public Level level() { return level; }
	public RandomSource getRandom() { return random; }

	public abstract float getBbWidth();
	public abstract float getBbHeight();
	public abstract Component getName();

	public Component getDisplayName() { return getName(); }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public Vec3 position() { return new Vec3(x, y, z); }
	public double getEyeHeight() { return getBbHeight() * 0.85; }
	public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getYRot() { return yRot; }
	public void setYRot(float yRot) { this.yRot = yRot; }
	public Direction getDirection() { return Direction.fromYRot(yRot); }

	public AABB getBoundingBox() {
		double half = getBbWidth() / 2.0;
		return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
	}

	public double distanceToSqr(double px, double py, double pz) {
		double dx = x - px, dy = y - py, dz = z - pz;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distanceToSqr(Vec3 point) { return distanceToSqr(point.x, point.y, point.z); }

	public boolean isAlive() { return !removed; }
	public boolean isRemoved() { return removed; }
	public void discard() { removed = true; }
	public boolean isShiftKeyDown() { return shiftKeyDown; }
	public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
	public boolean hasPermissions(int level) { return false; }

	public void sendSystemMessage(Component message) {
	}
}
