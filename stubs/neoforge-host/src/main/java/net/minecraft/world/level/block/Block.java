package net.minecraft.world.level.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** Stand-in for Minecraft's Block. */
public class Block extends BlockBehaviour implements ItemLike {
	public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
	public static final int UPDATE_CLIENTS = 2, UPDATE_IMMEDIATE = 8, UPDATE_MOVE_BY_PISTON = 64, UPDATE_ALL = 3, UPDATE_ALL_IMMEDIATE = 11;
	protected final StateDefinition<Block, BlockState> stateDefinition;
	private BlockState defaultBlockState;

	public Block(BlockBehaviour.Properties properties) {
		super(properties);
		StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
		createBlockStateDefinition(builder);
		stateDefinition = builder.create(BlockState::new);
		registerDefaultState(stateDefinition.any());
	}

	/** A codec that builds the block from its properties. */
	public static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
		// Reads no data: every decode builds the block with default Properties, unlike Minecraft's
		// simpleCodec, which decodes the properties.
		return MapCodec.unit(() -> factory.apply(BlockBehaviour.Properties.of()));
	}

	protected MapCodec<? extends Block> codec() { return CODEC; }

	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
	}

	protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }
	public final BlockState defaultBlockState() { return defaultBlockState; }
	public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

	public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

	public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
	}

	/**
	 * Returns the state with no side effects, unlike Minecraft, which spawns break particles here.
	 */
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

	public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {
	}

	/**
	 * Drops what the block's loot table (loot_table/blocks/NAME.json in the server's data) names,
	 * straight into the breaking player's inventory (what does not fit is lost, as an item left on
	 * the ground would be). A block that needs the right tool drops only to a pickaxe, and only when
	 * the minecraft:mineable/pickaxe tag lists it.
	 */
	public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
		if (!(level instanceof ServerLevel serverLevel) || !properties.hasLootTable()) return;
		ResourceManager data = serverLevel.getServer().getResourceManager();
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
		// Only a PickaxeItem counts as the right tool here, whereas Minecraft asks the held item
		// whether it is correct for the block.
		if (state.requiresCorrectToolForDrops() && !(tool.getItem() instanceof PickaxeItem
				&& readData(data, ResourceLocation.withDefaultNamespace("tags/block/mineable/pickaxe.json"))
						.map(tag -> tag.getAsJsonArray("values").contains(new JsonPrimitive(id.toString()))).orElse(false))) return;
		Optional<JsonObject> table = readData(data, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "loot_table/blocks/" + id.getPath() + ".json"));
		if (table.isEmpty()) return;
		for (JsonElement pool : table.get().getAsJsonArray("pools")) {
			// Each roll takes one of the pool's entries at random; an item entry gives one of its item.
			JsonArray entries = pool.getAsJsonObject().getAsJsonArray("entries");
			for (int roll = 0; roll < pool.getAsJsonObject().get("rolls").getAsInt(); roll++) {
				// Entries are picked with equal chance, and their weights, conditions and
				// functions are ignored, unlike Minecraft's loot tables. Rolls must be a plain
				// integer.
				JsonObject entry = entries.get(level.random.nextInt(entries.size())).getAsJsonObject();
				if (entry.get("type").getAsString().equals("minecraft:item")) {
					player.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()))));
				}
			}
		}
	}

	/** A JSON file of the server's data, if a pack has it. */
	private static Optional<JsonObject> readData(ResourceManager data, ResourceLocation file) {
		Optional<Resource> resource = data.getResource(file);
		if (resource.isEmpty()) return Optional.empty();
		try (Reader reader = resource.get().openAsReader()) {
			return Optional.of(JsonParser.parseReader(reader).getAsJsonObject());
		} catch (IOException error) {
			throw new UncheckedIOException(error);
		}
	}

	public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(this); }

	@Override
	public Item asItem() { return Item.byBlock(this); }

	public String getDescriptionId() { return BuiltInRegistries.BLOCK.getKey(this).toLanguageKey("block"); }

	@Override
	public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
