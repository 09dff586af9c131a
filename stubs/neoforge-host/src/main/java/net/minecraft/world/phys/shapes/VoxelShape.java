package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's VoxelShape, kept as the list of boxes that make it up. */
public class VoxelShape {
	private final List<AABB> boxes;

	public VoxelShape(List<AABB> boxes) {
		this.boxes = List.copyOf(boxes);
	}

	public boolean isEmpty() { return boxes.isEmpty(); }
	public List<AABB> toAabbs() { return boxes; }

	public VoxelShape move(double dx, double dy, double dz) {
		List<AABB> moved = new ArrayList<>();
		for (AABB box : boxes) moved.add(box.move(dx, dy, dz));
		return new VoxelShape(moved);
	}

	/** Drops boxes that lie wholly inside another. */
	public VoxelShape optimize() {
		List<AABB> kept = new ArrayList<>();
		for (AABB box : boxes) {
			boolean covered = false;
			for (AABB other : boxes) {
				if (other != box && other.minX <= box.minX && other.minY <= box.minY && other.minZ <= box.minZ
						&& other.maxX >= box.maxX && other.maxY >= box.maxY && other.maxZ >= box.maxZ
						&& (!other.equals(box) || kept.contains(other))) covered = true;
			}
			if (!covered) kept.add(box);
		}
		return new VoxelShape(kept);
	}

	public AABB bounds() {
		if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
		double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, z0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE, z1 = -Double.MAX_VALUE;
		for (AABB b : boxes) {
			x0 = Math.min(x0, b.minX); y0 = Math.min(y0, b.minY); z0 = Math.min(z0, b.minZ);
			x1 = Math.max(x1, b.maxX); y1 = Math.max(y1, b.maxY); z1 = Math.max(z1, b.maxZ);
		}
		return new AABB(x0, y0, z0, x1, y1, z1);
	}

	public boolean intersects(AABB area) {
		for (AABB box : boxes) if (box.intersects(area)) return true;
		return false;
	}

	@Override
	public String toString() { return "VoxelShape" + boxes; }
}
