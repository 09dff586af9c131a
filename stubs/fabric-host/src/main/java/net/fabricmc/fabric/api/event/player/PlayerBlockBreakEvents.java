package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

/** Stand-in for Fabric API's PlayerBlockBreakEvents: BEFORE runs on the server before a player breaks a block. */
public final class PlayerBlockBreakEvents {
	/** Every listener must agree, or the break is cancelled. */
	public static final Event<Before> BEFORE = new Event<>(listeners -> (world, player, pos, state, blockEntity) -> {
		for (Before listener : listeners) if (!listener.beforeBlockBreak(world, player, pos, state, blockEntity)) return false;
		return true;
	});

	/**
	 * Only BEFORE is defined here; Fabric API also has AFTER and CANCELED.
	 */
	private PlayerBlockBreakEvents() {}

	/** Asked before the break; false cancels it. */
	@FunctionalInterface
	public interface Before {
		boolean beforeBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity);
	}
}
