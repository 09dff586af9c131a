/*
 * Presses the volume button three times and checks that its label cycles 100, 50, 0 and back to
 * 100. After each press it checks that the new value is written to the client config file. Three
 * presses cover the whole cycle whatever the starting value.
 */
package com.obvarex.orecasino.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** The client's machine volume. */
class VolumeTest {
	@Test
	void theVolumeButtonCyclesAndSavesTheClientSettings() throws IOException {
		Game game = Game.start("volume");
		game.run("player Alice", "give ore_casino:dice_machine 1", "place ore_casino:dice_machine 0 64 4 north", "move 0.5 64 1.5", "use 0 64 4", "tick");
		for (int press = 0; press < 3; press++) {
			Matcher label = Pattern.compile("\\] Vol (\\d+)").matcher(game.run("screen"));
			assertTrue(label.find());
			int volume = Integer.parseInt(label.group(1));
			// Any value other than 100 or 50 steps to 100.
			int next = volume == 100 ? 50 : volume == 50 ? 0 : 100;
			game.run("press Vol " + volume, "tick");
			assertTrue(game.run("screen").contains("] Vol " + next));
			// Whitespace is stripped so the check compares only the JSON content, not its
			// formatting.
			assertEquals("{\"machineVolume\":" + next + "}", Files.readString(Path.of("config", "block-jackpot-client.json")).replaceAll("\\s", ""));
		}
	}
}
