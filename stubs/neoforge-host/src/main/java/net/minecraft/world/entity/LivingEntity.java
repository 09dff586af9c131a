package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's LivingEntity: an entity with health and hands. */
public abstract class LivingEntity extends Entity {
	private float health = 20.0F;

	protected LivingEntity(Level level) {
		super(level);
	}

	public float getHealth() { return health; }
	public void setHealth(float health) { this.health = health; }

	@Override
	public boolean isAlive() { return !isRemoved() && health > 0; }

	public abstract ItemStack getItemInHand(InteractionHand hand);

	public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
	public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
}
