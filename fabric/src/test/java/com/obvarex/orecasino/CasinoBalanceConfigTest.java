/*
 * Tests CasinoBalanceConfig's static settings, which come from two layers: the JSON file read by
 * load() and an optional datapack object given to publishPack, which is read over the file. The
 * tests use the real relative path, so noFile deletes the file and clears any pack before each
 * test. restoreDefaults removes the test file and reloads once the class ends. Console.boot with a
 * FabricHost runs once, before any config call. State is only observed through the config's static
 * getters.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1802;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stub.fabric.FabricHost;
import stub.host.Console;

/** config/block-jackpot-casino-machines.json (under the working directory) and datapack rules on top of it. */
class CasinoBalanceConfigTest {
	private static final Path FILE = Path.of("config", "block-jackpot-casino-machines.json");
	/**
	 * Order matters: wagerIds is compared in order, and index -1 wraps to the last entry.
	 */
	private static final List<String> DEFAULT_IDS = List.of("minecraft:coal", "minecraft:copper_ingot", "minecraft:iron_ingot", "minecraft:gold_ingot",
			"minecraft:redstone", "minecraft:lapis_lazuli", "minecraft:diamond", "minecraft:emerald", "minecraft:netherite_ingot");

	@BeforeAll
	static void boot() {
		Console.boot(new FabricHost());
	}

	@BeforeEach
	void noFile() throws IOException {
		Files.deleteIfExists(FILE);
		// Static state outlives each test, so a pack left by an earlier test is dropped here.
		CasinoBalanceConfig.publishPack(null);
	}

	@AfterAll
	static void restoreDefaults() throws IOException {
		Files.deleteIfExists(FILE);
		CasinoBalanceConfig.load();
	}

	/**
	 * The config directory may not exist yet in the working directory, so it is created before
	 * writing.
	 */
	private static void load(String text) throws IOException {
		Files.createDirectories(FILE.getParent());
		Files.writeString(FILE, text);
		CasinoBalanceConfig.load();
	}

	private static boolean publish(String text) {
		return CasinoBalanceConfig.publishPack(JsonParser.parseString(text).getAsJsonObject());
	}

	private static List<String> wagerIds() {
		List<String> ids = new ArrayList<>();
		// Each wager item is turned back into its id string through
		// class_7923.field_41178.method_10221, so the lists compare as ids.
		for (int i = 0; i < CasinoBalanceConfig.wagerItemCount(); i++) ids.add(class_7923.field_41178.method_10221(CasinoBalanceConfig.wagerItem(i)).toString());
		return ids;
	}

	@Test
	void aMissingFileIsWrittenWithTheDefaults() throws IOException {
		// Non-default values are loaded first so that the reset to 65 and 5 can be observed.
		load("{\"slotWinChanceScalePercent\": 30, \"oreHuntHouseEdgePercent\": 10, \"wagerItems\": [\"minecraft:diamond\"]}");
		Files.delete(FILE);
		CasinoBalanceConfig.load();
		assertTrue(Files.isRegularFile(FILE), "defaults written");
		JsonObject written = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
		assertEquals(65, written.get("slotWinChanceScalePercent").getAsInt());
		assertEquals(5, written.get("oreHuntHouseEdgePercent").getAsInt());
		List<String> ids = new ArrayList<>();
		for (var id : written.getAsJsonArray("wagerItems")) ids.add(id.getAsString());
		assertEquals(DEFAULT_IDS, ids, "written wager items");
		assertTrue(written.has("_description"));
		assertEquals(65, CasinoBalanceConfig.slotWinChanceScalePercent(), "earlier values are reset");
		assertEquals(5, CasinoBalanceConfig.oreHuntHouseEdgePercent());
		assertEquals(DEFAULT_IDS, wagerIds());
		assertEquals(class_1802.field_22020, CasinoBalanceConfig.wagerItem(-1), "index -1 wraps to the last item");
	}

	@Test
	void fileValuesAreClampedAndFilteredAndTheFileIsNeverRewritten() throws IOException {
		// Besides the clamping, an unknown id, air, an id that does not parse, the number 5 and
		// the second diamond are all filtered out; first-seen order is kept.
		String text = "{\"slotWinChanceScalePercent\": 150, \"oreHuntHouseEdgePercent\": 60, \"wagerItems\": [\"minecraft:diamond\", "
				+ "\"minecraft:not_an_item\", \"minecraft:air\", \"Bad Id!\", 5, \"minecraft:emerald\", \"minecraft:diamond\"]}";
		load(text);
		assertEquals(100, CasinoBalanceConfig.slotWinChanceScalePercent(), "slot chance clamped to 100");
		assertEquals(25, CasinoBalanceConfig.oreHuntHouseEdgePercent(), "edge clamped to 25");
		assertEquals(List.of("minecraft:diamond", "minecraft:emerald"), wagerIds(), "unknown, air, malformed, non-string and repeated ids dropped");
		// allowsWagerItem follows the filtered list, so an item from the default list is now
		// refused.
		assertFalse(CasinoBalanceConfig.allowsWagerItem(class_1802.field_8713), "coal no longer allowed");
		assertEquals(text, Files.readString(FILE), "an existing file is not rewritten");

		// A non-number slot chance falls back to 65 rather than being clamped, while -3 is clamped
		// to 0.
		load("{\"slotWinChanceScalePercent\": \"lots\", \"oreHuntHouseEdgePercent\": -3, \"wagerItems\": [\"minecraft:nope\"]}");
		assertEquals(65, CasinoBalanceConfig.slotWinChanceScalePercent(), "non-number falls back to 65");
		assertEquals(0, CasinoBalanceConfig.oreHuntHouseEdgePercent(), "negative edge clamped to 0");
		assertEquals(DEFAULT_IDS, wagerIds(), "no valid id restores the default list");

		load("{\"wagerItems\": \"minecraft:diamond\"}");
		assertEquals(DEFAULT_IDS, wagerIds(), "a non-array list means the default list");
	}

	@Test
	void anUnreadableOrNonObjectFileMeansAllDefaults() throws IOException {
		// The broken texts are an array, a truncated object, an empty file and a bare string. A
		// non-default file is loaded first each round, so the defaults show that the broken load
		// replaced everything.
		for (String broken : new String[] {"[1, 2]", "{\"slotWinChanceScalePercent\": 30,", "", "\"text\""}) {
			load("{\"slotWinChanceScalePercent\": 30, \"oreHuntHouseEdgePercent\": 10, \"wagerItems\": [\"minecraft:diamond\"], "
					+ "\"games\": {\"dice\": {\"winProfitPercent\": 150}}}");
			load(broken);
			assertEquals(65, CasinoBalanceConfig.slotWinChanceScalePercent(), broken);
			assertEquals(5, CasinoBalanceConfig.oreHuntHouseEdgePercent(), broken);
			assertEquals(100, CasinoBalanceConfig.rules().winProfitPercent("dice"), broken);
			assertEquals(DEFAULT_IDS, wagerIds(), broken);
			assertEquals(broken, Files.readString(FILE), "the broken file is left as it is");
		}
	}

	@Test
	void invalidGamesInTheFileKeepTheTopLevelValues() throws IOException {
		// 999 is over the 200 limit for winProfitPercent, so only the games block is dropped.
		load("{\"slotWinChanceScalePercent\": 30, \"oreHuntHouseEdgePercent\": 10, \"games\": {\"slots\": {\"winProfitPercent\": 999}}}");
		assertEquals(30, CasinoBalanceConfig.slotWinChanceScalePercent());
		assertEquals(10, CasinoBalanceConfig.oreHuntHouseEdgePercent());
		assertEquals(100, CasinoBalanceConfig.rules().winProfitPercent("slots"), "the invalid games block is ignored");

		load("{\"slotWinChanceScalePercent\": 30, \"games\": {\"slots\": {\"winChanceScalePercent\": 40, \"winProfitPercent\": 120}}}");
		// games.slots.winChanceScalePercent wins over the top-level slotWinChanceScalePercent.
		assertEquals(40, CasinoBalanceConfig.slotWinChanceScalePercent(), "valid games in the file apply over the top-level value");
		assertEquals(120, CasinoBalanceConfig.rules().winProfitPercent("slots"));
	}

	@Test
	void aDatapackReplacesTheRulesOrIsRejectedAsAWhole() throws IOException {
		load("{\"slotWinChanceScalePercent\": 30, \"wagerItems\": [\"minecraft:diamond\"]}");
		assertTrue(publish("{\"games\": {\"dice\": {\"winProfitPercent\": 150}}}"));
		assertEquals(150, CasinoBalanceConfig.rules().winProfitPercent("dice"));
		assertEquals(30, CasinoBalanceConfig.slotWinChanceScalePercent(), "unlisted fields keep the file's values");
		assertEquals(List.of("minecraft:diamond"), wagerIds(), "no wagerItems keeps the file's list");

		assertTrue(publish("{\"wagerItems\": [\"minecraft:emerald\", \"minecraft:gold_ingot\"], \"games\": {\"slots\": {\"winChanceScalePercent\": 50}}}"));
		assertEquals(List.of("minecraft:emerald", "minecraft:gold_ingot"), wagerIds(), "the pack's list replaces the file's");
		assertFalse(CasinoBalanceConfig.allowsWagerItem(class_1802.field_8477));
		assertEquals(50, CasinoBalanceConfig.slotWinChanceScalePercent());
		// Packs are read over the file alone, so dice falls back to the file's 100 rather than the
		// previous pack's 150.
		assertEquals(100, CasinoBalanceConfig.rules().winProfitPercent("dice"), "a new pack is read over the file, not the previous pack");

		// Each is bad in one way: an empty list, a non-array, null, an out-of-range profit, an
		// unknown schema, an unknown game, or an unknown field alongside a valid game.
		String[] rejected = {"{\"wagerItems\": []}", "{\"wagerItems\": \"minecraft:emerald\"}", "{\"wagerItems\": null}",
				"{\"games\": {\"dice\": {\"winProfitPercent\": 201}}}", "{\"schemaVersion\": 2}", "{\"games\": {\"poker\": {}}}",
				"{\"games\": {\"dice\": {\"winProfitPercent\": 120}, \"slots\": {\"odds\": 1}}}"};
		for (String pack : rejected) {
			// A valid pack is put in place first, so each rejection can be seen dropping it.
			assertTrue(publish("{\"wagerItems\": [\"minecraft:emerald\"], \"games\": {\"dice\": {\"winProfitPercent\": 150}}}"));
			assertFalse(publish(pack), pack);
			assertEquals(100, CasinoBalanceConfig.rules().winProfitPercent("dice"), "rejected pack drops the earlier pack: " + pack);
			assertEquals(30, CasinoBalanceConfig.slotWinChanceScalePercent(), pack);
			assertEquals(List.of("minecraft:diamond"), wagerIds(), "the file's list applies after " + pack);
		}

		// A pack list whose ids are all unknown is accepted but filters to nothing, which means
		// the default list, not the file's list, unlike the rejected empty array.
		assertTrue(publish("{\"wagerItems\": [\"minecraft:nope\"]}"), "a list of unknown ids is accepted");
		assertEquals(DEFAULT_IDS, wagerIds(), "... and means the default list");
		// Clearing the pack returns true and brings the file's list back.
		assertTrue(CasinoBalanceConfig.publishPack(null), "no pack");
		assertEquals(List.of("minecraft:diamond"), wagerIds());

		assertTrue(publish("{\"games\": {\"dice\": {\"winProfitPercent\": 150}}}"));
		CasinoBalanceConfig.load();
		assertEquals(100, CasinoBalanceConfig.rules().winProfitPercent("dice"), "reloading the file drops the pack");
	}

	@Test
	void aRolledSlotWinStandsWithTheConfiguredChance() {
		List<Integer> bounds = new ArrayList<>();
		int[] draw = {0};
		// The proxy fails the test on any call that is not a one-argument int method, records each
		// bound, and returns draw[0].
		class_5819 random = (class_5819) Proxy.newProxyInstance(class_5819.class.getClassLoader(), new Class<?>[] {class_5819.class}, (proxy, method, args) -> {
			if (method.getReturnType() != int.class || args == null || args.length != 1) throw new AssertionError("unexpected " + method);
			bounds.add((Integer) args[0]);
			return draw[0];
		});
		// 0% and 100% are decided without a draw.
		assertTrue(CasinoBalanceConfig.allowsWin(random, 100), "100% always stands");
		assertFalse(CasinoBalanceConfig.allowsWin(random, 0), "0% never stands");
		assertEquals(List.of(), bounds, "no draw at 0% or 100%");
		draw[0] = 64;
		// A draw below the percent stands, so on 100 outcomes draws 0..64 stand at 65%.
		assertTrue(CasinoBalanceConfig.allowsWin(random, 65), "draw 64 of 100 stands at 65%");
		draw[0] = 65;
		assertFalse(CasinoBalanceConfig.allowsWin(random, 65), "draw 65 of 100 fails at 65%");
		assertEquals(List.of(100, 100), bounds);
	}
}
