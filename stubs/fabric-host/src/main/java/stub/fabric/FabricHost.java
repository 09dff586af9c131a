package stub.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3264;
import net.minecraft.class_3302;
import net.minecraft.class_7157;
import stub.host.Console;
import stub.host.Loader;

/**
 * Stand-in for the Fabric loader: it reads each mod's fabric.mod.json, runs the "main" entrypoints
 * at start and the "client" ones after, and answers the game hooks that Fabric API adds.
 */
public final class FabricHost extends Loader {
	private final List<String> mainEntrypoints = new ArrayList<>();
	private final List<String> clientEntrypoints = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		Console.main(new FabricHost());
	}

	@Override
	public String name() { return "Fabric"; }

	@Override
	public void loadMods() {
		try {
			Enumeration<URL> metadata = Thread.currentThread().getContextClassLoader().getResources("fabric.mod.json");
			while (metadata.hasMoreElements()) {
				try (Reader reader = new InputStreamReader(metadata.nextElement().openStream(), StandardCharsets.UTF_8)) {
					JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
					if (entrypoints == null) continue;
					// Only plain string entries are read; Fabric Loader also accepts an object
					// with a value and an adapter, and getAsString throws on such an object here.
					if (entrypoints.has("main")) for (JsonElement name : entrypoints.getAsJsonArray("main")) mainEntrypoints.add(name.getAsString());
					if (entrypoints.has("client")) for (JsonElement name : entrypoints.getAsJsonArray("client")) clientEntrypoints.add(name.getAsString());
				}
			}
			for (String name : mainEntrypoints) ((ModInitializer) instantiate(name)).onInitialize();
		} catch (IOException | ReflectiveOperationException error) {
			throw new IllegalStateException("the mods could not be loaded", error);
		}
	}

	@Override
	public void loadClient() {
		try {
			for (String name : clientEntrypoints) ((ClientModInitializer) instantiate(name)).onInitializeClient();
		} catch (ReflectiveOperationException error) {
			throw new IllegalStateException("a client entrypoint could not be run", error);
		}
	}

	private static Object instantiate(String name) throws ReflectiveOperationException {
		// Every entrypoint is made through its no-argument constructor; Fabric Loader also accepts
		// Class::member references, which fail here and end in an IllegalStateException.
		return Class.forName(name, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
	}

	@Override
	public void registerCommands(CommandDispatcher<class_2168> dispatcher, class_7157 context, class_2170.class_5364 selection) {
		CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, selection);
	}

	@Override
	public List<class_3302> reloadListeners(class_3264 type) {
		return new ArrayList<>(ResourceManagerHelper.get(type).listeners());
	}

	@Override
	public boolean allowBreak(class_1937 level, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity) {
		return PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity);
	}
}
