package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's Camera: the eyes of the entity it follows. */
public class Camera {
	private Entity entity;

	public void setup(Entity entity) { this.entity = entity; }
	public Vec3 getPosition() { return entity == null ? Vec3.ZERO : entity.getEyePosition(); }
}
