/*
 * Checks that the balance config is written with defaults on start and read again on reload, and
 * that a datapack rules file under data/ore_casino/casino_rules overrides slot settings on reload
 * while a rejected file leaves the config values in force; results are read from the slot
 * machine's Rules tab and saved tag.
 */
package com.obvarex.orecasino.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The balance config file and a datapack's rules file. */
class ConfigTest {
	/**
	 * The path is relative to the working folder; Game.start deletes config before each game, so
	 * the default file is written again.
	 */
	private static final Path CONFIG = Path.of("config", "block-jackpot-casino-machines.json");

	private static String slotRules(Game game) {
		return game.run("use 0 64 4", "tick", "press Rules", "tick", "screen", "close");
	}

	@Test
	void theConfigIsWrittenWithDefaultsAndItsEditsApplyOnReload() throws IOException {
		Game game = Game.start("config");
		assertTrue(Files.readString(CONFIG).contains("\"slotWinChanceScalePercent\": 65"));
		// The unknown item is passed over, so diamond becomes the first wager item.
		Files.writeString(CONFIG, "{\"slotWinChanceScalePercent\": 30, \"wagerItems\": [\"minecraft:not_an_item\", \"minecraft:diamond\"]}");
		game.run("reload", "player Alice", "give ore_casino:slot_machine 1", "place ore_casino:slot_machine 0 64 4 north", "move 0.5 64 1.5");
		assertTrue(slotRules(game).contains("Win chance scale: 30% of rolled wins stand."));
		assertTrue(game.run("block 0 64 4").contains("Currency:\"minecraft:diamond\""), "the first configured wager item");
	}

	@Test
	void aDatapackRulesFileAppliesOnReloadAndAnInvalidOneLeavesTheConfig() throws IOException {
		Game game = Game.start("datapack");
		game.run("player Alice", "give ore_casino:slot_machine 1", "place ore_casino:slot_machine 0 64 4 north", "move 0.5 64 1.5");
		assertFalse(slotRules(game).contains("150%"));
		Path rules = Path.of("worlds", "datapack", "datapacks", "house", "data", "ore_casino", "casino_rules", "default.json");
		Files.createDirectories(rules.getParent());
		Files.writeString(rules, "{\"schemaVersion\": 1, \"games\": {\"slots\": {\"winProfitPercent\": 150, \"winChanceScalePercent\": 50}}}");
		game.run("reload");
		String applied = slotRules(game);
		assertTrue(applied.contains("This machine pays 150% of the usual win profit.") && applied.contains("Win chance scale: 50%"), applied);
		// This file has no schemaVersion and asks for 250 percent; after reload neither its values
		// nor the earlier 150 and 50 remain, and the scale falls back to the config's 65.
		Files.writeString(rules, "{\"games\": {\"slots\": {\"winProfitPercent\": 250}}}");
		game.run("reload");
		String rejected = slotRules(game);
		assertTrue(!rejected.contains("150%") && rejected.contains("Win chance scale: 65%"), rejected);
	}
}
