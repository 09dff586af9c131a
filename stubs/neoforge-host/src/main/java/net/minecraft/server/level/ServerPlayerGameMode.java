package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import stub.host.Loader;

/** Stand-in for Minecraft's ServerPlayerGameMode: a survival player's breaking and using of blocks. */
public class ServerPlayerGameMode {
	protected ServerLevel level;
	protected final ServerPlayer player;

	public ServerPlayerGameMode(ServerPlayer player) {
		this.player = player;
		level = player.serverLevel();
	}

	/**
	 * Breaks the block as the player: the loader's break event may cancel it, then the block is
	 * told, removed, and drops its loot.
	 */
	public boolean destroyBlock(BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		BlockEntity blockEntity = level.getBlockEntity(pos);
		if (state.isAir() || !Loader.get().allowBreak(level, player, pos, state, blockEntity)) return false;
		Block block = state.getBlock();
		BlockState destroyed = block.playerWillDestroy(level, pos, state, player);
		boolean removed = level.removeBlock(pos, false);
		if (removed) block.destroy(level, pos, destroyed);
		// Loot drops with no correct-tool check, and the held item is not worn by mining, unlike
		// the game, which checks and damages the tool.
		if (removed && !player.isCreative()) block.playerDestroy(level, player, pos, destroyed, blockEntity, player.getMainHandItem().copy());
		return true;
	}

	/** Right-click on a block: the block's own use, unless a sneaking player holds something, then the item's. */
	public InteractionResult useItemOn(ServerPlayer player, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
		BlockState state = level.getBlockState(hit.getBlockPos());
		boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
		if (!(player.isSecondaryUseActive() && holding)) {
			// The block gets a copy of the stack, so what it takes from or adds to it never
			// reaches the player's hand; the game passes the held stack itself.
			ItemInteractionResult itemResult = state.useItemOn(stack.copy(), level, player, hand, hit);
			if (itemResult.consumesAction()) return InteractionResult.SUCCESS;
			if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
				InteractionResult result = state.useWithoutItem(level, player, hit);
				if (result.consumesAction()) return result;
			}
		}
		return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, hand, hit));
	}
}
