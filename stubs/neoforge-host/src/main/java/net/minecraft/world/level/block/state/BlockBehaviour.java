package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft's BlockBehaviour: what a block does, overridable per block, and reached
 * through the block's states.
 */
public abstract class BlockBehaviour {
	protected final BlockBehaviour.Properties properties;
	protected final boolean hasCollision;

	protected BlockBehaviour(BlockBehaviour.Properties properties) {
		this.properties = properties;
		hasCollision = properties.hasCollision;
	}

	public BlockBehaviour.Properties properties() { return properties; }

	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		return InteractionResult.PASS;
	}

	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
	}

	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return Shapes.block();
	}

	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
	}

	/**
	 * The share of the block that one tick of mining removes: a bare hand mines at speed 1, a block
	 * that needs the right tool takes over three times as long, and an unbreakable one never goes.
	 */
	protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
		// The player and tool are ignored. Minecraft divides the player's dig speed by the
		// hardness and uses 30 when the player has the right tool. Here the speed is always 1, and
		// a block that needs a tool always uses 100. Stone at hardness 1.5 gives 1 / 1.5 / 100,
		// about 0.0067 per tick, so 150 ticks. Any negative hardness gives 0, and a hardness of 0
		// gives 1.
		float hardness = state.getDestroySpeed(level, pos);
		if (hardness < 0) return 0;
		if (hardness == 0) return 1;
		return 1.0F / hardness / (state.requiresCorrectToolForDrops() ? 100 : 30);
	}

	protected BlockState rotate(BlockState state, Rotation rotation) { return state; }
	protected BlockState mirror(BlockState state, Mirror mirror) { return state; }
	protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

	/** Removes the block entity when another block takes this one's place. */
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
	}

	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
	}

	protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
		return properties.replaceable && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(state.getBlock().asItem()));
	}

	/**
	 * Stand-in for BlockBehaviour.Properties: the settings a block is built with. Map colour, sound,
	 * blast resistance, occlusion, dynamic shape and push reaction are taken and not kept: nothing in
	 * the stand-in asks for them.
	 */
	public static class Properties {
		boolean hasCollision = true;
		float destroyTime;
		boolean requiresCorrectToolForDrops;
		boolean noLootTable;
		boolean replaceable;
		boolean isAir;

		private Properties() {}

		public static Properties of() { return new Properties(); }

		public Properties mapColor(MapColor color) { return this; }
		public Properties noCollission() { hasCollision = false; return this; }
		public Properties noOcclusion() { return this; }
		public Properties sound(SoundType type) { return this; }
		public Properties strength(float destroyTime, float explosionResistance) { this.destroyTime = destroyTime; return this; }
		public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
		public Properties noLootTable() { noLootTable = true; return this; }
		public Properties dynamicShape() { return this; }
		public Properties replaceable() { replaceable = true; return this; }
		public Properties air() { isAir = true; return this; }
		public Properties pushReaction(PushReaction reaction) { return this; }

		public boolean hasLootTable() { return !noLootTable; }
	}

	/** Stand-in for BlockBehaviour.BlockStateBase: a state, forwarding to its block's behaviour. */
	public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
		protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
			super(owner, values);
		}

		protected abstract BlockState asState();

		public Block getBlock() { return owner; }
		public boolean is(Block block) { return owner == block; }
		public boolean isAir() { return owner.properties().isAir; }
		public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }
		public boolean requiresCorrectToolForDrops() { return owner.properties().requiresCorrectToolForDrops; }
		public boolean hasBlockEntity() { return owner instanceof net.minecraft.world.level.block.EntityBlock; }
		public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getShape(asState(), level, pos, context); }
		public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getCollisionShape(asState(), level, pos, context); }
		public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) { return owner.getDestroyProgress(asState(), player, level, pos); }
		public BlockState rotate(Rotation rotation) { return owner.rotate(asState(), rotation); }
		public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moved) { owner.onRemove(asState(), level, pos, newState, moved); }
		public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean moved) { owner.onPlace(asState(), level, pos, oldState, moved); }
		public boolean canBeReplaced(BlockPlaceContext context) { return owner.canBeReplaced(asState(), context); }
		public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) { return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit); }

		public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
			return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
		}
	}
}
