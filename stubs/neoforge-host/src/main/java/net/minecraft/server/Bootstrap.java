package net.minecraft.server;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** Stand-in for Minecraft's Bootstrap: registers the game's own blocks, items and sounds. */
public final class Bootstrap {
	private static boolean done;

	private Bootstrap() {}

	public static void bootStrap() {
		if (done) return;
		done = true;
		// Only checks that these exist, while Minecraft's version registers them.
		if (Blocks.AIR == null || Items.AIR == null || SoundEvents.LEVER_CLICK == null) throw new IllegalStateException("the game's own blocks, items and sounds are missing");
	}
}
