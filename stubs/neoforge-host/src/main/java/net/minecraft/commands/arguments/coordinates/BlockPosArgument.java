package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's BlockPosArgument: "x y z", each a number or ~ / ~n relative to the source. */
public class BlockPosArgument implements ArgumentType<Coordinates> {
	public static final SimpleCommandExceptionType ERROR_NOT_LOADED = new SimpleCommandExceptionType(Component.translatable("argument.pos.unloaded"));
	public static final SimpleCommandExceptionType ERROR_OUT_OF_WORLD = new SimpleCommandExceptionType(Component.translatable("argument.pos.outofworld"));
	private static final SimpleCommandExceptionType ERROR_INCOMPLETE = new SimpleCommandExceptionType(Component.translatable("argument.pos3d.incomplete"));

	public static BlockPosArgument blockPos() { return new BlockPosArgument(); }

	public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		ServerLevel level = context.getSource().getLevel();
		BlockPos pos = getBlockPos(context, name);
		if (!level.hasChunkAt(pos)) throw ERROR_NOT_LOADED.create();
		if (!level.isInWorldBounds(pos)) throw ERROR_OUT_OF_WORLD.create();
		return pos;
	}

	public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
		return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
	}

	@Override
	public Coordinates parse(StringReader reader) throws CommandSyntaxException {
		double[] values = new double[3];
		boolean[] relative = new boolean[3];
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				if (!reader.canRead() || reader.peek() != ' ') throw ERROR_INCOMPLETE.create();
				reader.skip();
			}
			// No ^ local coordinates in this stub, whereas the game also accepts caret notation
			// relative to where the source faces.
			if (reader.canRead() && reader.peek() == '~') {
				relative[i] = true;
				reader.skip();
				values[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
			} else {
				values[i] = reader.readInt();
			}
		}
		return source -> {
			Vec3 at = source.getPosition();
			return BlockPos.containing(relative[0] ? at.x + values[0] : values[0], relative[1] ? at.y + values[1] : values[1], relative[2] ? at.z + values[2] : values[2]);
		};
	}
}
