package stub.host;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The host's console: the stand-in for the game window, mouse and keyboard. It reads one typed
 * action per line and plays it as the game would for the current player: the server and that
 * player's client run in this one process, like single player, with a client per player.
 */
public final class Console {
	private static boolean booted;
	private final Path world;
	private final PrintStream out;
	private final Map<String, Session> sessions = new LinkedHashMap<>();
	private final Map<UUID, CompoundTag> savedPlayers = new HashMap<>();
	private MinecraftServer server;
	private Session current;
	private Long seed;

	/** A joined player: the server's player and the client that plays it. */
	private static final class Session {
		final String name;
		final Minecraft client;
		ServerPlayer player;
		final Map<Object, BlockEntityRenderer<BlockEntity>> renderers = new HashMap<>();

		Session(String name, Minecraft client) {
			this.name = name;
			this.client = client;
		}
	}

	public Console(Path world, PrintStream out) {
		this.world = world;
		this.out = out;
		startServer();
	}

	/** Starts the game once per process: the game's registries, then the mods, then their client part. */
	public static synchronized void boot(Loader loader) {
		if (booted) return;
		booted = true;
		Loader.start(loader);
		Bootstrap.bootStrap();
		loader.loadMods();
		for (Registry<?> registry : BuiltInRegistries.all()) registry.freeze();
		Set<String> namespaces = new LinkedHashSet<>(List.of("minecraft"));
		for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) namespaces.add(id.getNamespace());
		for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) namespaces.add(id.getNamespace());
		Language.load(namespaces);
		loader.loadClient();
	}

	/** What each host's main does: start the game, then play the lines typed on standard input. */
	public static void main(Loader loader) throws IOException {
		boot(loader);
		Console console = new Console(Path.of("world"), System.out);
		console.out.println("[host] " + loader.name() + " host ready; type 'player NAME' to join");
		console.run(System.in);
	}

	public void run(InputStream input) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;) {
			if (!execute(line)) break;
		}
	}

	/** Plays one typed line; false after quit. */
	public boolean execute(String line) {
		line = line.strip();
		if (line.isEmpty() || line.startsWith("#")) return true;
		out.println("> " + line);
		String[] words = line.split("\\s+");
		try {
			if (line.startsWith("/")) {
				command(line);
			} else {
				switch (words[0].toLowerCase(Locale.ROOT)) {
					case "player" -> player(words);
					case "move" -> move(words);
					case "sneak" -> sneak(words);
					case "give" -> give(words);
					case "inv" -> inventory();
					case "place" -> place(words);
					case "use" -> use(words);
					case "screen" -> screen();
					case "press" -> press(line.substring(line.indexOf(' ') + 1).strip(), words.length);
					case "close" -> close();
					case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
					case "break" -> breakBlock(words);
					case "block" -> block(words);
					case "reload" -> reload();
					case "render" -> render(words);
					case "save" -> save();
					case "restart" -> restart();
					case "seed" -> seed(Long.parseLong(words[1]));
					case "quit" -> {
						return false;
					}
					default -> out.println("[host] unknown action: " + words[0]);
				}
			}
		} catch (HostError | NumberFormatException | ArrayIndexOutOfBoundsException error) {
			out.println("[host] " + (error instanceof HostError ? error.getMessage() : "bad input: " + line));
		} catch (IOException error) {
			out.println("[host] " + error);
		}
		flush();
		return true;
	}

	private static final class HostError extends RuntimeException {
		HostError(String message) {
			super(message, null, false, false);
		}
	}

	private void startServer() {
		server = new MinecraftServer(world);
		try {
			ListTag players = server.loadSave();
			for (int i = 0; i < players.size(); i++) savedPlayers.put(players.getCompound(i).getUUID("UUID"), players.getCompound(i));
		} catch (IOException error) {
			out.println("[host] couldn't read the save: " + error);
		}
		server.reloadResources();
	}

	private Session current() {
		if (current == null) throw new HostError("no player: type 'player NAME' first");
		return current;
	}

	private void activate(Session session) {
		current = session;
		Minecraft.setInstance(session.client);
	}

	/** Hands queued packets each way until both sides are quiet, as an idle network would. */
	private void flush() {
		for (int round = 0; round < 100; round++) {
			server.overworld().broadcastChanges();
			boolean moved = false;
			for (Session session : sessions.values()) {
				Minecraft.setInstance(session.client);
				moved |= session.player.connection.deliver();
			}
			if (current != null) Minecraft.setInstance(current.client);
			if (!moved) return;
		}
	}

	private void player(String[] words) {
		String name = words[1];
		boolean op = words.length > 2 && words[2].equalsIgnoreCase("op");
		Session session = sessions.get(name.toLowerCase(Locale.ROOT));
		if (session == null) {
			GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
			Session joined = new Session(name, new Minecraft(profile, (message, actionBar) -> chat(name, message, actionBar)));
			sessions.put(name.toLowerCase(Locale.ROOT), joined);
			activate(joined);
			join(joined);
			out.println("[host] " + name + " joined at " + position(joined.player));
		} else {
			activate(session);
		}
		if (op) server.getPlayerList().op(current.player.getGameProfile());
		out.println("[host] acting as " + current.name + (server.getPlayerList().isOp(current.player.getGameProfile()) ? " (op)" : ""));
	}

	private void join(Session session) {
		GameProfile profile = session.client.player.getGameProfile();
		session.player = server.placeNewPlayer(profile, session.client.connection);
		session.client.connection.connect(session.player.connection);
		CompoundTag saved = savedPlayers.get(profile.getId());
		if (saved != null) {
			ListTag pos = saved.getList("Pos", 6);
			session.player.setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
			session.player.setYRot((float) saved.getDouble("YRot"));
			session.player.getInventory().load(saved.getList("Inventory", 10));
		} else {
			session.player.setPos(0.5, 64, 0.5);
		}
		// Every join selects hotbar slot 8, whether or not the player was saved, while the game
		// starts a new player on slot 0 and restores a saved player's selected slot from the save.
		session.player.getInventory().selected = 8;
		if (seed != null) session.player.getRandom().setSeed(seed ^ session.name.hashCode());
		session.client.level.setGameTime(server.overworld().getGameTime());
		for (Session other : sessions.values()) {
			if (other.player == null) continue;
			broadcastPlayer(other);
			if (other != session) sendPlayer(session, other);
		}
	}

	private void sendPlayer(Session to, Session about) {
		ServerPlayer p = about.player;
		to.player.connection.send(client -> client.handlePlayerInfo(p.getId(), p.getGameProfile(), p.getX(), p.getY(), p.getZ(), p.getYRot(), p.isShiftKeyDown(), false));
	}

	private void broadcastPlayer(Session about) {
		for (Session to : sessions.values()) if (to.player != null) sendPlayer(to, about);
	}

	private void chat(String name, Component message, boolean actionBar) {
		String who = current != null && !current.name.equals(name) ? " @" + name : "";
		out.println((actionBar ? "[actionbar" : "[chat") + who + "] " + message.getString());
	}

	private static String position(ServerPlayer player) {
		return fmt(player.getX()) + " " + fmt(player.getY()) + " " + fmt(player.getZ());
	}

	private static String fmt(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	private static BlockPos pos(String[] words, int from) {
		return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
	}

	private void move(String[] words) {
		Session session = current();
		session.player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
		broadcastPlayer(session);
		out.println("[host] " + session.name + " is at " + position(session.player));
	}

	private void sneak(String[] words) {
		Session session = current();
		session.player.setShiftKeyDown(words[1].equalsIgnoreCase("on"));
		broadcastPlayer(session);
		out.println("[host] " + session.name + (session.player.isShiftKeyDown() ? " sneaks" : " stands"));
	}

	private Item item(String id) {
		ResourceLocation location = ResourceLocation.tryParse(id);
		if (location == null || !BuiltInRegistries.ITEM.containsKey(location) || BuiltInRegistries.ITEM.get(location) == Items.AIR) throw new HostError("unknown item: " + id);
		return BuiltInRegistries.ITEM.get(location);
	}

	private void give(String[] words) {
		Session session = current();
		Item item = item(words[1]);
		int count = words.length > 2 ? Integer.parseInt(words[2]) : 1;
		ItemStack stack = new ItemStack(item, count);
		session.player.getInventory().add(stack);
		out.println("[host] gave " + (count - stack.getCount()) + " " + BuiltInRegistries.ITEM.getKey(item) + " to " + session.name
				+ (stack.isEmpty() ? "" : " (" + stack.getCount() + " did not fit)"));
	}

	private void inventory() {
		Session session = current();
		boolean any = false;
		for (int i = 0; i < session.player.getInventory().getContainerSize(); i++) {
			ItemStack stack = session.player.getInventory().getItem(i);
			if (stack.isEmpty()) continue;
			any = true;
			out.println("[inv] slot " + i + ": " + stack);
		}
		if (!any) out.println("[inv] empty");
	}

	private static Direction facing(String word) {
		Direction direction = Direction.byName(word.toLowerCase(Locale.ROOT));
		if (direction == null || !direction.getAxis().isHorizontal()) throw new HostError("facing must be north, east, south or west");
		return direction;
	}

	/** The player takes the item into the hand, looks the given way and places it into X Y Z. */
	private void place(String[] words) {
		Session session = current();
		ServerPlayer player = session.player;
		Item item = item(words[1]);
		BlockPos pos = pos(words, 2);
		Direction look = facing(words[5]);
		var items = player.getInventory().items;
		int slot = -1;
		for (int i = 0; i < items.size() && slot < 0; i++) if (items.get(i).is(item)) slot = i;
		if (slot < 0) throw new HostError(session.name + " has no " + BuiltInRegistries.ITEM.getKey(item));
		BlockState there = player.level().getBlockState(pos);
		if (!there.isAir()) throw new HostError("can't place at " + words[2] + " " + words[3] + " " + words[4] + ": " + there + " is there");
		int selected = player.getInventory().selected;
		ItemStack held = items.get(selected);
		items.set(selected, items.get(slot));
		items.set(slot, held);
		player.setYRot(look.toYRot());
		broadcastPlayer(session);
		// The hit is made on the UP face at the center of pos itself, whatever borders it, whereas
		// a click in the game hits the face of an existing block at the exact spot looked at.
		BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
		InteractionResult result = items.get(selected).getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
		held = items.get(selected);
		items.set(selected, items.get(slot));
		items.set(slot, held);
		BlockState placed = player.level().getBlockState(pos);
		out.println(result.consumesAction() ? "[host] placed " + placed : "[host] " + BuiltInRegistries.ITEM.getKey(item) + " could not be placed there");
	}

	/** A right click on the block: the client's use first, then the server's, as the game does. */
	private void use(String[] words) {
		Session session = current();
		BlockPos pos = pos(words, 1);
		Vec3 eye = session.player.getEyePosition();
		Vec3 center = Vec3.atCenterOf(pos);
		// Only the four horizontal faces can come out, picked by whichever horizontal offset
		// between eye and block center is larger, where the game uses the face the player looks
		// at; with the eye at x 3.5, z 0.5 and the center at 0.5, 0.5, x differs by 3 and z by 0,
		// so EAST is hit.
		Direction face = Math.abs(eye.x - center.x) > Math.abs(eye.z - center.z)
				? (eye.x > center.x ? Direction.EAST : Direction.WEST) : (eye.z > center.z ? Direction.SOUTH : Direction.NORTH);
		BlockHitResult hit = new BlockHitResult(center, face, pos, false);
		// Like a player, it right-clicks with an empty hand when the hotbar has a free slot.
		var items = session.player.getInventory().items;
		for (int slot = 0; slot < 9 && !items.get(session.player.getInventory().selected).isEmpty(); slot++) {
			if (items.get(slot).isEmpty()) session.player.getInventory().selected = slot;
		}
		Screen before = session.client.screen;
		session.client.level.getBlockState(pos).useWithoutItem(session.client.level, session.client.player, hit);
		ItemStack stack = session.player.getMainHandItem();
		session.player.connection.receive(() -> session.player.gameMode.useItemOn(session.player, stack, InteractionHand.MAIN_HAND, hit));
		flush();
		Screen after = session.client.screen;
		out.println(after != null && after != before ? "[host] screen opened: " + after.getTitle().getString() : "[host] nothing opened");
	}

	private Screen screenOrFail() {
		Screen screen = current().client.screen;
		if (screen == null) throw new HostError("no screen is open");
		return screen;
	}

	/**
	 * The cursor sits at -1, -1 while drawing, outside the screen's area, so widgets on the screen
	 * draw unhovered, where the game passes the real mouse position each frame.
	 */
	private static final int MOUSE_X = -1, MOUSE_Y = -1;

	private GuiGraphics draw(Screen screen) {
		GuiGraphics graphics = new GuiGraphics();
		screen.render(graphics, MOUSE_X, MOUSE_Y, 0.0F);
		return graphics;
	}

	private static List<AbstractWidget> buttons(Screen screen) {
		List<AbstractWidget> buttons = new ArrayList<>();
		for (Renderable renderable : screen.renderables) if (renderable instanceof AbstractWidget widget && widget.visible) buttons.add(widget);
		return buttons;
	}

	/** Prints the title, every text the screen draws outside its buttons, items, then the buttons. */
	private void screen() {
		Screen screen = screenOrFail();
		GuiGraphics graphics = draw(screen);
		List<AbstractWidget> buttons = buttons(screen);
		out.println("[screen] " + screen.getTitle().getString());
		for (GuiGraphics.Drawn drawn : graphics.drawn()) {
			if (drawn.kind().equals("item")) out.println("  item " + drawn.text());
			if (!drawn.kind().equals("text") || drawn.text().isBlank() || inside(buttons, drawn)) continue;
			out.println("  " + drawn.text());
		}
		for (int i = 0; i < buttons.size(); i++) {
			AbstractWidget button = buttons.get(i);
			out.println("  [" + (i + 1) + "] " + button.getMessage().getString() + (button.active ? "" : " (inactive)"));
		}
	}

	private static boolean inside(List<AbstractWidget> buttons, GuiGraphics.Drawn text) {
		for (AbstractWidget button : buttons) {
			if (text.x() >= button.getX() && text.x() < button.getX() + button.getWidth() && text.y() >= button.getY() && text.y() < button.getY() + button.getHeight()) return true;
		}
		return false;
	}

	/** Clicks the middle of the button, by its number in the screen listing or by its label. */
	private void press(String target, int words) {
		Screen screen = screenOrFail();
		draw(screen);
		List<AbstractWidget> buttons = buttons(screen);
		AbstractWidget button = null;
		if (words > 1 && target.matches("\\d+")) {
			int index = Integer.parseInt(target) - 1;
			if (index >= 0 && index < buttons.size()) button = buttons.get(index);
		} else {
			for (AbstractWidget candidate : buttons) if (button == null && candidate.getMessage().getString().equalsIgnoreCase(target)) button = candidate;
		}
		if (button == null) throw new HostError("no such button: " + target);
		String label = button.getMessage().getString();
		double x = button.getX() + button.getWidth() / 2.0, y = button.getY() + button.getHeight() / 2.0;
		// Only a press of button 0 is sent, with no mouseReleased afterwards, while the game also
		// calls mouseReleased on the screen when the button comes up.
		boolean handled = screen.mouseClicked(x, y, 0);
		out.println("[host] pressed " + label + (handled ? "" : " (nothing happened)"));
	}

	private void close() {
		Screen screen = screenOrFail();
		screen.onClose();
		out.println("[host] closed " + screen.getTitle().getString());
	}

	private void tick(int count) {
		for (int i = 0; i < count; i++) {
			server.tickServer();
			flush();
			for (Session session : sessions.values()) {
				Minecraft.setInstance(session.client);
				session.client.tick();
			}
			if (current != null) Minecraft.setInstance(current.client);
			flush();
		}
		out.println("[host] game time " + server.overworld().getGameTime());
	}

	/** The player mines the block, with a pickaxe if it has one: nothing happens while mining makes no progress. */
	private void breakBlock(String[] words) {
		Session session = current();
		BlockPos pos = pos(words, 1);
		BlockState state = session.player.level().getBlockState(pos);
		if (state.isAir()) throw new HostError("there is no block at " + words[1] + " " + words[2] + " " + words[3]);
		// Like a player, it switches to the first pickaxe it carries, else mines with what is in hand.
		var items = session.player.getInventory().items;
		int selected = session.player.getInventory().selected, pickaxe = selected;
		for (int slot = items.size() - 1; slot >= 0; slot--) if (items.get(slot).getItem() instanceof PickaxeItem) pickaxe = slot;
		ItemStack held = items.get(selected);
		items.set(selected, items.get(pickaxe));
		items.set(pickaxe, held);
		if (state.getDestroyProgress(session.player, session.player.level(), pos) <= 0) {
			out.println("[host] " + session.name + " can't break " + state.getBlock() + ": mining makes no progress");
			return;
		}
		// The block goes in one step once mining makes any progress, whereas the game adds the
		// progress each tick and breaks the block at 1.0: a progress of 0.05 per tick takes 20
		// ticks there and none here.
		session.player.gameMode.destroyBlock(pos);
		BlockState after = session.player.level().getBlockState(pos);
		out.println(after.isAir() ? "[host] " + session.name + " broke " + state.getBlock() : "[host] breaking was cancelled; " + after + " stays");
	}

	private void block(String[] words) {
		BlockPos pos = pos(words, 1);
		BlockState state = server.overworld().getBlockState(pos);
		out.println("[block] " + state);
		BlockEntity blockEntity = server.overworld().getBlockEntity(pos);
		if (blockEntity != null) out.println("[block] " + blockEntity.saveWithoutMetadata(server.registryAccess()));
	}

	private void command(String line) {
		Session session = current();
		server.getCommands().performPrefixedCommand(server.playerSource(session.player), line);
	}

	private void reload() {
		server.reloadResources();
		out.println("[host] reloaded data packs and resources");
	}

	/** Runs the block entity renderer once against a recording buffer and prints what it drew. */
	private void render(String[] words) {
		Session session = current();
		BlockPos pos = pos(words, 1);
		BlockEntity blockEntity = session.client.level.getBlockEntity(pos);
		if (blockEntity == null) throw new HostError("the client has no block entity at " + words[1] + " " + words[2] + " " + words[3]);
		BlockEntityRenderer<BlockEntity> renderer = session.renderers.computeIfAbsent(blockEntity.getType(),
				type -> BlockEntityRenderers.create(blockEntity.getType(), new BlockEntityRendererProvider.Context()));
		if (renderer == null) throw new HostError("no renderer is registered for " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType()));
		RecordingBuffers buffers = new RecordingBuffers();
		// One call with partial tick 0, full-bright light and no overlay, where the game renders
		// every frame with the light found at the block's position.
		renderer.render(blockEntity, 0.0F, new PoseStack(), buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
		out.println("[render] " + buffers.summary());
	}

	private void save() throws IOException {
		server.saveEverything();
		out.println("[host] saved the world");
	}

	/** Stops the server without saving and starts a fresh one from the save; the players join again. */
	private void restart() {
		List<Session> rejoin = new ArrayList<>(sessions.values());
		for (Session session : rejoin) {
			if (session.client.screen != null) session.client.player.clientSideCloseContainer();
			server.removePlayer(session.player);
		}
		savedPlayers.clear();
		startServer();
		sessions.clear();
		Session acting = current;
		for (Session old : rejoin) {
			GameProfile profile = old.client.player.getGameProfile();
			Session session = new Session(old.name, new Minecraft(profile, (message, actionBar) -> chat(old.name, message, actionBar)));
			sessions.put(old.name.toLowerCase(Locale.ROOT), session);
			activate(session);
			join(session);
			if (old == acting) acting = session;
		}
		if (acting != null) activate(acting);
		out.println("[host] server restarted from the save");
	}

	private void seed(long value) {
		seed = value;
		server.overworld().getRandom().setSeed(value);
		for (Session session : sessions.values()) session.player.getRandom().setSeed(value ^ session.name.hashCode());
		out.println("[host] seeded " + value);
	}

	/** Counts what a renderer drew, per render type. */
	private static final class RecordingBuffers implements net.minecraft.client.renderer.MultiBufferSource {
		private final Map<String, int[]> vertices = new LinkedHashMap<>();
		private final Set<Integer> colors = new LinkedHashSet<>();
		private final double[] bounds = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};

		@Override
		public VertexConsumer getBuffer(RenderType type) {
			int[] count = vertices.computeIfAbsent(type.toString(), key -> new int[1]);
			return new VertexConsumer() {
				@Override
				public VertexConsumer addVertex(float x, float y, float z) {
					count[0]++;
					bounds[0] = Math.min(bounds[0], x); bounds[1] = Math.min(bounds[1], y); bounds[2] = Math.min(bounds[2], z);
					bounds[3] = Math.max(bounds[3], x); bounds[4] = Math.max(bounds[4], y); bounds[5] = Math.max(bounds[5], z);
					return this;
				}

				@Override
				public VertexConsumer setColor(int red, int green, int blue, int alpha) {
					colors.add(alpha << 24 | red << 16 | green << 8 | blue);
					return this;
				}

				@Override public VertexConsumer setUv(float u, float v) { return this; }
				@Override public VertexConsumer setUv1(int u, int v) { return this; }
				@Override public VertexConsumer setUv2(int u, int v) { return this; }
				@Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
			};
		}

		String summary() {
			int total = vertices.values().stream().mapToInt(count -> count[0]).sum();
			if (total == 0) return "nothing drawn";
			StringBuilder text = new StringBuilder(total + " vertices (" + total / 4 + " quads)");
			vertices.forEach((type, count) -> text.append(", ").append(count[0]).append(" in ").append(type));
			text.append(String.format(Locale.ROOT, "; x %.2f..%.2f, y %.2f..%.2f, z %.2f..%.2f; %d colours",
					bounds[0], bounds[3], bounds[1], bounds[4], bounds[2], bounds[5], colors.size()));
			return text.toString();
		}
	}
}
