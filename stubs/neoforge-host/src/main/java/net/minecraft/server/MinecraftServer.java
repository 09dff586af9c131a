package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import stub.host.Loader;

/**
 * Stand-in for Minecraft's integrated server: one level, its players, the commands and data
 * reload, and the save in the world folder (world/level.dat, uncompressed NBT).
 */
public class MinecraftServer {
	private static final CommandBuildContext BUILD_CONTEXT = new CommandBuildContext() {};
	private final Path worldFolder;
	private final ServerLevel overworld = new ServerLevel(this);
	private final PlayerList playerList = new PlayerList();
	private Commands commands = new Commands();
	private MultiPackResourceManager resources;

	public MinecraftServer(Path worldFolder) {
		this.worldFolder = worldFolder;
	}

	public ServerLevel overworld() { return overworld; }
	public PlayerList getPlayerList() { return playerList; }
	public Commands getCommands() { return commands; }
	/** The data the last reload read: what loot tables and tags are looked up in. */
	public ResourceManager getResourceManager() { return resources; }
	public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }
	/**
	 * Operators get a fixed level of 2 here, while Minecraft gives the level from the operator
	 * entry, which is 4 by default.
	 */
	public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 2 : 0; }

	/** The stand-in has no spawn protection. */
	public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, Player player) { return false; }

	/**
	 * Builds a new command tree and runs the data reload listeners against the built-in data and
	 * the world's datapacks, as server start and /reload do.
	 */
	public void reloadResources() {
		commands = new Commands();
		Loader.get().registerCommands(commands.getDispatcher(), BUILD_CONTEXT, Commands.CommandSelection.INTEGRATED);
		resources = new MultiPackResourceManager(PackType.SERVER_DATA, worldFolder.resolve("datapacks"));
		// The barrier completes at once, so each listener runs to the end on the calling thread
		// before the next one starts, while Minecraft runs them side by side on worker threads.
		PreparableReloadListener.PreparationBarrier barrier = java.util.concurrent.CompletableFuture::completedFuture;
		for (PreparableReloadListener listener : Loader.get().reloadListeners(PackType.SERVER_DATA)) {
			listener.reload(barrier, resources, ProfilerFiller.INACTIVE, ProfilerFiller.INACTIVE, Runnable::run, Runnable::run).join();
		}
	}

	/**
	 * Only the level ticks here, while Minecraft also ticks connections and other server work.
	 */
	public void tickServer() {
		overworld.tick();
	}

	public ServerPlayer placeNewPlayer(GameProfile profile, ClientGamePacketListener client) {
		ServerPlayer player = new ServerPlayer(this, overworld, profile);
		player.connection = new ServerGamePacketListenerImpl(player, client);
		playerList.getPlayers().add(player);
		overworld.players().add(player);
		player.connection.send(listener -> listener.handleSetTime(overworld.getGameTime()));
		// Sends every stored block and block entity at once, while Minecraft sends the chunks
		// around the player.
		for (var entry : overworld.blockStates().entrySet()) {
			BlockPos pos = entry.getKey();
			BlockState state = entry.getValue();
			player.connection.send(listener -> listener.handleBlockUpdate(pos, state));
			BlockEntity blockEntity = overworld.getBlockEntity(pos);
			if (blockEntity != null) {
				ClientboundBlockEntityDataPacket data = ClientboundBlockEntityDataPacket.create(blockEntity);
				player.connection.send(listener -> listener.handleBlockEntityData(data));
			}
		}
		return player;
	}

	public void removePlayer(ServerPlayer player) {
		player.doCloseContainer();
		player.disconnect();
		playerList.getPlayers().remove(player);
		overworld.players().remove(player);
	}

	public CommandSourceStack playerSource(ServerPlayer player) {
		return new CommandSourceStack(this, overworld, player, player.position(), getProfilePermissions(player.getGameProfile()));
	}

	/** Writes the level's blocks, block entities and players, with the operator list and the time. */
	public void saveEverything() throws IOException {
		CompoundTag root = new CompoundTag();
		root.putLong("Time", overworld.getGameTime());
		ListTag blocks = new ListTag();
		for (var entry : overworld.blockStates().entrySet()) {
			CompoundTag block = new CompoundTag();
			block.putLong("Pos", entry.getKey().asLong());
			block.putString("Name", BuiltInRegistries.BLOCK.getKey(entry.getValue().getBlock()).toString());
			CompoundTag properties = new CompoundTag();
			for (var value : entry.getValue().getValues().entrySet()) properties.putString(value.getKey().getName(), name(value.getKey(), value.getValue()));
			block.put("Properties", properties);
			BlockEntity blockEntity = overworld.getBlockEntity(entry.getKey());
			if (blockEntity != null) block.put("BlockEntity", blockEntity.saveWithFullMetadata(registryAccess()));
			blocks.add(block);
		}
		root.put("Blocks", blocks);
		ListTag players = new ListTag();
		for (ServerPlayer player : playerList.getPlayers()) {
			CompoundTag tag = new CompoundTag();
			tag.putString("Name", player.getGameProfile().getName());
			tag.putUUID("UUID", player.getUUID());
			ListTag pos = new ListTag();
			pos.add(DoubleTag.valueOf(player.getX()));
			pos.add(DoubleTag.valueOf(player.getY()));
			pos.add(DoubleTag.valueOf(player.getZ()));
			tag.put("Pos", pos);
			tag.putDouble("YRot", player.getYRot());
			tag.put("Inventory", player.getInventory().save(new ListTag()));
			players.add(tag);
		}
		root.put("Players", players);
		ListTag ops = new ListTag();
		for (var id : playerList.ops()) ops.add(StringTag.valueOf(id.toString()));
		root.put("Ops", ops);
		NbtIo.write(root, worldFolder.resolve("level.dat"));
	}

	/** Reads a save written by saveEverything into this fresh server; returns the saved players. */
	public ListTag loadSave() throws IOException {
		Path file = worldFolder.resolve("level.dat");
		if (!Files.isRegularFile(file)) return new ListTag();
		CompoundTag root = NbtIo.read(file);
		overworld.setGameTime(root.getLong("Time"));
		ListTag blocks = root.getList("Blocks", 10);
		for (int i = 0; i < blocks.size(); i++) {
			CompoundTag block = blocks.getCompound(i);
			Block type = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(block.getString("Name")));
			BlockState state = type.defaultBlockState();
			CompoundTag properties = block.getCompound("Properties");
			for (String key : properties.getAllKeys()) state = with(state, type.getStateDefinition().getProperty(key), properties.getString(key));
			if (!state.isAir()) overworld.blockStates().put(BlockPos.of(block.getLong("Pos")), state);
		}
		for (int i = 0; i < blocks.size(); i++) {
			CompoundTag block = blocks.getCompound(i);
			BlockPos pos = BlockPos.of(block.getLong("Pos"));
			BlockState state = overworld.getBlockState(pos);
			if (!block.contains("BlockEntity") || !(state.getBlock() instanceof EntityBlock entityBlock)) continue;
			BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
			if (blockEntity == null) continue;
			overworld.setBlockEntity(blockEntity);
			blockEntity.loadWithComponents(block.getCompound("BlockEntity"), registryAccess());
		}
		ListTag ops = root.getList("Ops", 8);
		for (int i = 0; i < ops.size(); i++) playerList.ops().add(java.util.UUID.fromString(ops.getString(i)));
		return root.getList("Players", 10);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
		return property.getName((T) value);
	}

	private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
		return property == null ? state : property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
	}
}
