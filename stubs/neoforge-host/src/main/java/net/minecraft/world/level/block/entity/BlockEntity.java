package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's BlockEntity (1.21.1 forms: saveAdditional and loadAdditional take a
 * CompoundTag and the registries).
 */
public abstract class BlockEntity {
	private final BlockEntityType<?> type;
	protected Level level;
	protected final BlockPos worldPosition;
	protected boolean remove;
	private BlockState blockState;

	public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		this.type = type;
		worldPosition = pos.immutable();
		blockState = state;
	}

	public BlockEntityType<?> getType() { return type; }
	public Level getLevel() { return level; }
	public void setLevel(Level level) { this.level = level; }
	public BlockPos getBlockPos() { return worldPosition; }
	public BlockState getBlockState() { return blockState; }
	public void setBlockState(BlockState state) { blockState = state; }
	public boolean isRemoved() { return remove; }
	public void setRemoved() { remove = true; }
	public void clearRemoved() { remove = false; }

	/** Marks the level's data dirty so it is saved. */
	public void setChanged() {
		// Only marks the position. Minecraft also updates neighbours' comparator output when the
		// state is not air.
		if (level != null) level.blockEntityChanged(worldPosition);
	}

	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
	}

	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
	}

	/**
	 * Reads only loadAdditional. Minecraft's loadWithComponents also reads the saved data
	 * components.
	 */
	public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
		loadAdditional(tag, registries);
	}

	public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		saveAdditional(tag, registries);
		return tag;
	}

	/** The saved form with the id and position, as in a chunk. */
	public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
		CompoundTag tag = saveWithoutMetadata(registries);
		ResourceLocation id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
		if (id != null) tag.putString("id", id.toString());
		tag.putInt("x", worldPosition.getX());
		tag.putInt("y", worldPosition.getY());
		tag.putInt("z", worldPosition.getZ());
		return tag;
	}

	/** What a client gets when its copy of the block entity is created. */
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

	/** What a client gets when the server sends a block update; none by default. */
	public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

	/** NeoForge's hook for a client receiving the update packet: loads it. */
	public void onDataPacket(CompoundTag tag, HolderLookup.Provider registries) {
		if (!tag.isEmpty()) loadWithComponents(tag, registries);
	}
}
