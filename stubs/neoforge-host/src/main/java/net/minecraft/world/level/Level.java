package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft's Level: one dimension, every chunk loaded, build height -64 to 319.
 * setBlock runs the old block's onRemove and the new one's onPlace on the server, keeps block
 * entities with their blocks and ticks them with the ticker their block hands out.
 */
public abstract class Level implements LevelAccessor {
	public static final int MIN_Y = -64, MAX_Y = 320, MAX_HORIZONTAL = 30_000_000;
	public final boolean isClientSide;
	/**
	 * Seeded with 0, so every run draws the same numbers; Minecraft's level random has no fixed
	 * seed.
	 */
	public final RandomSource random = RandomSource.create(0L);
	protected final Map<BlockPos, BlockState> states = new HashMap<>();
	protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
	private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
	private final WorldBorder border = new WorldBorder();
	protected long gameTime;

	protected Level(boolean clientSide) {
		isClientSide = clientSide;
	}

	public boolean isClientSide() { return isClientSide; }
	public long getGameTime() { return gameTime; }
	public void setGameTime(long time) { gameTime = time; }
	public WorldBorder getWorldBorder() { return border; }
	public RandomSource getRandom() { return random; }
	public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }
	public abstract List<? extends Player> players();

	public boolean isInWorldBounds(BlockPos pos) {
		return pos.getY() >= MIN_Y && pos.getY() < MAX_Y && Math.abs(pos.getX()) < MAX_HORIZONTAL && Math.abs(pos.getZ()) < MAX_HORIZONTAL;
	}

	public boolean hasChunkAt(BlockPos pos) {
		return Math.abs(pos.getX()) < MAX_HORIZONTAL && Math.abs(pos.getZ()) < MAX_HORIZONTAL;
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	@Override
	public BlockEntity getBlockEntity(BlockPos pos) {
		BlockEntity blockEntity = blockEntities.get(pos);
		return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
	}

	public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
		return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
	}

	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		if (!isInWorldBounds(pos)) return false;
		pos = pos.immutable();
		BlockState old = getBlockState(pos);
		if (old == state) return false;
		if (state.isAir()) states.remove(pos); else states.put(pos, state);
		boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
		if (!isClientSide) old.onRemove(this, pos, state, moved);
		else if (!old.is(state.getBlock()) && old.hasBlockEntity()) removeBlockEntity(pos);
		if (!getBlockState(pos).is(state.getBlock())) return false;
		if (!isClientSide) state.onPlace(this, pos, old, moved);
		if (state.hasBlockEntity()) {
			BlockEntity blockEntity = getBlockEntity(pos);
			if (blockEntity == null) {
				blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
				if (blockEntity != null) setBlockEntity(blockEntity);
			} else {
				blockEntity.setBlockState(state);
				updateTicker(blockEntity);
			}
		}
		// Only the client-update bit has an effect here; the neighbour and shape updates and
		// lighting that Minecraft's setBlock runs for the other flag bits never happen in this
		// stub.
		if ((flags & Block.UPDATE_CLIENTS) != 0 && !isClientSide) sendBlockUpdated(pos, old, state, flags);
		return true;
	}

	public void setBlockEntity(BlockEntity blockEntity) {
		BlockPos pos = blockEntity.getBlockPos();
		if (!getBlockState(pos).hasBlockEntity()) return;
		blockEntity.setLevel(this);
		blockEntity.clearRemoved();
		BlockEntity previous = blockEntities.put(pos, blockEntity);
		if (previous != null && previous != blockEntity) previous.setRemoved();
		updateTicker(blockEntity);
	}

	public void removeBlockEntity(BlockPos pos) {
		BlockEntity blockEntity = blockEntities.remove(pos);
		tickers.remove(pos);
		if (blockEntity != null) blockEntity.setRemoved();
	}

	@SuppressWarnings("unchecked")
	private void updateTicker(BlockEntity blockEntity) {
		BlockState state = blockEntity.getBlockState();
		BlockEntityTicker<?> ticker = state.getBlock() instanceof EntityBlock entityBlock ? entityBlock.getTicker(this, state, blockEntity.getType()) : null;
		if (ticker == null) tickers.remove(blockEntity.getBlockPos());
		else tickers.put(blockEntity.getBlockPos(), (BlockEntityTicker<BlockEntity>) ticker);
	}

	protected void tickBlockEntities() {
		for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> entry : new ArrayList<>(tickers.entrySet())) {
			BlockEntity blockEntity = blockEntities.get(entry.getKey());
			if (blockEntity == null || blockEntity.isRemoved() || tickers.get(entry.getKey()) != entry.getValue()) continue;
			BlockState state = getBlockState(entry.getKey());
			if (blockEntity.getType().isValid(state)) entry.getValue().tick(this, entry.getKey(), state, blockEntity);
		}
	}

	public Map<BlockPos, BlockState> blockStates() { return states; }

	/** The server sends the block and its block entity's update to clients; a client does nothing. */
	public abstract void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags);

	/**
	 * Empty in this stub, unlike Minecraft, where it marks the chunk at pos as unsaved.
	 */
	public void blockEntityChanged(BlockPos pos) {
	}

	public boolean mayInteract(Player player, BlockPos pos) { return border.isWithinBounds(pos); }

	/** No entity that blocks building, other than the one excepted, overlaps the shape. */
	public boolean isUnobstructed(Entity except, VoxelShape shape) {
		if (shape.isEmpty()) return true;
		// Only players are tested in this stub; Minecraft checks every entity in the shape's box
		// that blocks building.
		for (Player player : players()) {
			if (player != except && !player.isRemoved() && player.blocksBuilding() && shape.intersects(player.getBoundingBox())) return false;
		}
		return true;
	}

	public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
		VoxelShape shape = state.getCollisionShape(this, pos, context);
		return shape.isEmpty() || isUnobstructed(null, shape.move(pos.getX(), pos.getY(), pos.getZ()));
	}

	public Player getPlayerByUUID(UUID id) {
		for (Player player : players()) if (player.getUUID().equals(id)) return player;
		return null;
	}

	public Entity getEntity(int id) {
		// Only players are searched here, while Minecraft looks the id up among all entities in
		// the level.
		for (Player player : players()) if (player.getId() == id) return player;
		return null;
	}
}
