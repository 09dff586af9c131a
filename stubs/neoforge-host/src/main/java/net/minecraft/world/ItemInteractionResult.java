package net.minecraft.world;

/** Stand-in for Minecraft's ItemInteractionResult: what a block does with the held item. */
public enum ItemInteractionResult {
	/**
	 * Lacks the game's SKIP_DEFAULT_BLOCK_INTERACTION and FAIL.
	 */
	SUCCESS, CONSUME, CONSUME_PARTIAL, PASS_TO_DEFAULT_BLOCK_INTERACTION;

	public boolean consumesAction() { return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL; }
}
