/*
 * Only these six registries get a RegisterEvent, posted in this order, unlike NeoForge, which
 * posts one for every registry; a mod that registers into any other registry sees no event here.
 */
package stub.host;

import com.mojang.brigadier.CommandDispatcher;
import java.util.List;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The mod loader's part of the stand-in game: it finds and starts the mod from the mod's own
 * metadata, and answers the hooks that the loader adds to the game (commands, reload listeners,
 * the block break event). The NeoForge host and the Fabric host each have one.
 */
public abstract class Loader {
	private static Loader current;

	static void start(Loader loader) {
		current = loader;
	}

	public static Loader get() {
		if (current == null) throw new IllegalStateException("No mod loader started");
		return current;
	}

	public abstract String name();

	/** Finds the mods and runs their common start, which fills the registries. */
	public abstract void loadMods();

	/** Runs the mods' client start: renderers and menu screens. */
	public abstract void loadClient();

	/** Lets the mods add to a new command tree. */
	public abstract void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection selection);

	/** The reload listeners the mods add for this pack type, in order. */
	public abstract List<PreparableReloadListener> reloadListeners(PackType type);

	/** The loader's block break event: false cancels the break. */
	public abstract boolean allowBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
}
