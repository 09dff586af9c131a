/*
 * Test harness for the job tests: start boots the console with a new instance of the loader class
 * named by the host.loader system property, clears the config folder and the world folder of that
 * name, and wraps a Console writing to an in-memory buffer. run types lines and returns only the
 * output they caused; count and tagValue parse that output, and openMachine builds the common
 * opening of the game tests.
 */
package com.obvarex.orecasino.jobs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import stub.host.Console;
import stub.host.Loader;

/**
 * A fresh game for a job test: the program under test (the host named by the host.loader
 * property) started once, a new world folder and config per game, and the console's output.
 */
final class Game {
	private final Console console;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	private Game(Path world) {
		console = new Console(world, new PrintStream(output, true, StandardCharsets.UTF_8));
	}

	static Game start(String name) {
		try {
			Console.boot((Loader) Class.forName(System.getProperty("host.loader")).getDeclaredConstructor().newInstance());
			// Removing config makes each game start from the default balance file.
			delete(Path.of("config"));
			Path world = Path.of("worlds", name);
			delete(world);
			return new Game(world);
		} catch (ReflectiveOperationException error) {
			throw new IllegalStateException(error);
		}
	}

	static void delete(Path path) {
		if (!Files.exists(path)) return;
		try (Stream<Path> files = Files.walk(path)) {
			// Reverse order lists children before their folders, so each folder is empty by the
			// time it is deleted.
			files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
		} catch (IOException error) {
			throw new UncheckedIOException(error);
		}
	}

	/** Types the lines and returns what the console printed for them. */
	String run(String... lines) {
		// Only output past this offset belongs to these lines.
		int from = output.size();
		for (String line : lines) console.execute(line);
		return output.toString(StandardCharsets.UTF_8).substring(from);
	}

	/** A machine of this kind placed by Alice at 0 64 4 facing her, banked with 128 emeralds and open. */
	static Game openMachine(String name, String kind) {
		Game game = start(name);
		// 300 emeralds less two deposits of 64 leaves 172 in Alice's inventory, the figure
		// GamesTest counts from.
		game.run("player Alice op", "seed 11", "give minecraft:emerald 300", "give ore_casino:" + kind + " 1",
				"place ore_casino:" + kind + " 0 64 4 north", "move 0.5 64 1.5", "sneak on", "use 0 64 4", "tick",
				"press Deposit 64", "press Deposit 64", "press Open", "close", "sneak off");
		return game;
	}

	/** How many of the item the current player carries. */
	int count(String item) {
		int total = 0;
		// There is one match per inventory slot line, so stacks split over several slots are
		// summed.
		Matcher matcher = Pattern.compile("\\[inv\\] slot \\d+: (\\d+) " + Pattern.quote(item) + "\n").matcher(run("inv"));
		while (matcher.find()) total += Integer.parseInt(matcher.group(1));
		return total;
	}

	/** The number after "Key:" in a block's saved tag, e.g. Bank:128. */
	long tagValue(String pos, String key) {
		// The [{,] before the key keeps it from matching the tail of a longer key.
		Matcher matcher = Pattern.compile("[{,]" + key + ":(-?\\d+)").matcher(run("block " + pos));
		if (!matcher.find()) throw new AssertionError("no " + key + " at " + pos);
		return Long.parseLong(matcher.group(1));
	}
}
