package stub.neoforge;

import com.mojang.brigadier.CommandDispatcher;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import stub.host.Console;
import stub.host.Loader;

/**
 * Stand-in for the NeoForge loader (FML) and its game hooks. It finds each mod from its
 * META-INF/neoforge.mods.toml, constructs the mod's @Mod class with the mod's event bus, registers
 * its @EventBusSubscriber classes, and fires the registry events; then the game's events go on
 * NeoForge.EVENT_BUS.
 */
public final class NeoForgeHost extends Loader {
	static {
		// The event bus logs through log4j; its simple logger writes to the console without a log4j-core.
		System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
	}

	private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
	private final IEventBus modBus = BusBuilder.builder().build();

	public static void main(String[] args) throws IOException {
		Console.main(new NeoForgeHost());
	}

	@Override
	public String name() { return "NeoForge"; }

	@Override
	public void loadMods() {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Enumeration<URL> metadata = loader.getResources("META-INF/neoforge.mods.toml");
			while (metadata.hasMoreElements()) {
				URL url = metadata.nextElement();
				String toml;
				try (InputStream stream = url.openStream()) {
					toml = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
				}
				Matcher ids = MOD_ID.matcher(toml);
				List<String> modIds = new ArrayList<>();
				while (ids.find()) modIds.add(ids.group(1));
				List<Class<?>> classes = classesBeside(url, loader);
				for (String modId : modIds) construct(modId, classes);
			}
		} catch (IOException | URISyntaxException | ReflectiveOperationException error) {
			throw new IllegalStateException("the mods could not be loaded", error);
		}
		// Only these six registries get a RegisterEvent, posted in this order, unlike NeoForge,
		// which posts one for every registry; a mod that registers into any other registry sees no
		// event here.
		for (Registry<?> registry : List.of(BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
				BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.CREATIVE_MODE_TAB)) {
			modBus.post(new RegisterEvent(registry));
		}
	}

	private void construct(String modId, List<Class<?>> classes) throws ReflectiveOperationException {
		for (Class<?> type : classes) {
			Mod mod = type.getAnnotation(Mod.class);
			if (mod == null || !mod.value().equals(modId)) continue;
			// Only a constructor taking exactly one IEventBus is looked for, and without one this
			// throws, while NeoForge also accepts constructors taking the mod container or the
			// dist, in any order, or none.
			Constructor<?> constructor = type.getDeclaredConstructor(IEventBus.class);
			constructor.newInstance(modBus);
		}
		for (Class<?> type : classes) {
			EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
			// Subscribers are kept only when their sides include Dist.CLIENT, as if the game
			// always ran on a physical client, while NeoForge checks the side it actually runs on.
			if (subscriber == null || !subscriber.modid().equals(modId) || !List.of(subscriber.value()).contains(Dist.CLIENT)) continue;
			(subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
		}
	}

	/** Every class in the jar or folder that holds the metadata file, loaded without initialising. */
	private static List<Class<?>> classesBeside(URL metadata, ClassLoader loader) throws IOException, URISyntaxException, ClassNotFoundException {
		List<Class<?>> classes = new ArrayList<>();
		List<String> names = new ArrayList<>();
		if (metadata.getProtocol().equals("jar")) {
			String jar = metadata.toString().substring("jar:".length(), metadata.toString().indexOf("!/"));
			try (FileSystem zip = FileSystems.newFileSystem(Path.of(new URL(jar).toURI()), Map.of())) {
				collect(zip.getPath("/"), names);
			}
		} else {
			collect(Path.of(metadata.toURI()).getParent().getParent(), names);
		}
		for (String name : names) classes.add(Class.forName(name, false, loader));
		return classes;
	}

	private static void collect(Path root, List<String> names) throws IOException {
		try (Stream<Path> files = Files.walk(root)) {
			files.filter(file -> file.toString().endsWith(".class") && !file.getFileName().toString().equals("module-info.class"))
					.forEach(file -> {
						String relative = root.relativize(file).toString().replace('\\', '/');
						names.add(relative.substring(0, relative.length() - ".class".length()).replace('/', '.'));
					});
		}
	}

	@Override
	public void loadClient() {
		modBus.post(new EntityRenderersEvent.RegisterRenderers());
		modBus.post(new RegisterMenuScreensEvent());
	}

	@Override
	public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection selection) {
		// The build context and selection are dropped here, while NeoForge's RegisterCommandsEvent
		// hands both to its listeners.
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
	}

	@Override
	public List<PreparableReloadListener> reloadListeners(PackType type) {
		// Client resource reloads get no listeners here, while NeoForge gathers those through a
		// separate client event on the mod bus.
		return type == PackType.SERVER_DATA ? NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners() : List.of();
	}

	@Override
	public boolean allowBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
		return !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, player)).isCanceled();
	}
}
