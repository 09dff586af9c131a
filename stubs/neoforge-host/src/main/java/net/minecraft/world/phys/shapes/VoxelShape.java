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
		// Only boxes lying inside another go; overlapping or touching boxes stay separate here,
		// whereas Minecraft's optimize merges the shape into fewer boxes.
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

	public boolean intersects(AABB area) {
		for (AABB box : boxes) if (box.intersects(area)) return true;
		return false;
	}

	@Override
	public String toString() { return "VoxelShape" + boxes; }
}
