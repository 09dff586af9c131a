package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/**
 * Stand-in for Minecraft's BlockPlaceContext: the block goes into the clicked block if that can be
 * replaced, otherwise next to it on the clicked face.
 */
public class BlockPlaceContext extends UseOnContext {
	private final BlockPos relativePos;
	protected boolean replaceClicked;

	public BlockPlaceContext(UseOnContext context) {
		super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
		relativePos = getHitResult().getBlockPos().relative(getHitResult().getDirection());
		replaceClicked = getLevel().getBlockState(getHitResult().getBlockPos()).canBeReplaced(this);
	}

	@Override
	public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }

	public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this); }
}
