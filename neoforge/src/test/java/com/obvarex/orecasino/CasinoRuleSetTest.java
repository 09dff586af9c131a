/*
 * Tests CasinoRuleSet_neoforge. legacy builds a default rule set from two numbers, clamping them.
 * parse lays a JSON "games" object over a fallback rule set. Any bad field makes parse reject the
 * whole document. The static payout rescales only the profit part of a win. Rule sets are built
 * with legacy and then layered with parse, and the tests check that the fallback is left
 * unchanged. Values arrive as Gson JSON numbers, so 5.0 or 1e2 must still be read as whole ints.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

/** The datapack / config rules schema and the win-profit payout math. */
class CasinoRuleSetTest {
	/**
	 * The nine game keys. Every key here is expected to answer winProfitPercent, while a key
	 * outside this set, such as "poker", makes parse throw.
	 */
	private static final String[] GAMES = {"slots", "roulette", "blackjack", "derby", "ore_hunt", "dice", "baccarat", "video_poker", "treasure_shuffle"};

	private static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	/**
	 * Parses against legacy(65, 5), so any field not listed in the text keeps the legacy value:
	 * profit 100% for every game, and the in-range 65 and 5 for the other two fields.
	 */
	private static CasinoRuleSet_neoforge parse(String text) {
		return CasinoRuleSet_neoforge.parse(json(text), CasinoRuleSet_neoforge.legacy(65, 5));
	}

	@Test
	void legacyGivesEveryGameFullProfitAndTheDefaultRacerWeights() {
		// Both arguments are above range: the first clamps to 100 as the slot win chance scale,
		// the second to 25 as the ore hunt house edge. The last two lines show that negatives
		// clamp to 0.
		CasinoRuleSet_neoforge rules = CasinoRuleSet_neoforge.legacy(150, 40);
		for (String game : GAMES) assertEquals(100, rules.winProfitPercent(game), game);
		assertEquals(100, rules.slotWinChanceScalePercent(), "slot chance clamped to 100");
		assertEquals(25, rules.oreHuntHouseEdgePercent(), "ore edge clamped to 25");
		// Default derby racer weights for racers 0 to 3. They sum to 102, not 100, and the bound
		// on a single weight is 1000.
		int[] weights = {45, 30, 18, 9};
		for (int i = 0; i < 4; i++) assertEquals(weights[i], rules.derbyWeight(i), "racer " + i);
		assertEquals(0, CasinoRuleSet_neoforge.legacy(-5, -5).slotWinChanceScalePercent());
		assertEquals(0, CasinoRuleSet_neoforge.legacy(-5, -5).oreHuntHouseEdgePercent());
	}

	@Test
	void parseOverlaysOnlyTheListedFieldsOnTheFallback() {
		// The fallback is itself a parse result (dice at 80), which shows that overlays stack. It
		// also shows that unlisted games inherit from the fallback instead of resetting to legacy
		// values.
		CasinoRuleSet_neoforge fallback = CasinoRuleSet_neoforge.parse(json("{\"games\": {\"dice\": {\"winProfitPercent\": 80}}}"), CasinoRuleSet_neoforge.legacy(65, 5));
		// Each game sets a different subset: slots sets profit and chance scale, ore_hunt only its
		// edge, derby only its weights, and baccarat an empty object. Each assertion below checks
		// one of these overlays.
		CasinoRuleSet_neoforge rules = CasinoRuleSet_neoforge.parse(json("{\"schemaVersion\": 1, \"games\": {"
				+ "\"slots\": {\"winProfitPercent\": 150, \"winChanceScalePercent\": 50},"
				+ "\"ore_hunt\": {\"houseEdgePercent\": 10}, \"derby\": {\"racerWeights\": [0, 0, 0, 1]}, \"baccarat\": {}}}"), fallback);
		assertEquals(150, rules.winProfitPercent("slots"));
		assertEquals(50, rules.slotWinChanceScalePercent());
		assertEquals(10, rules.oreHuntHouseEdgePercent());
		assertEquals(100, rules.winProfitPercent("ore_hunt"), "ore_hunt profit not listed");
		assertEquals(80, rules.winProfitPercent("dice"), "unlisted game keeps the fallback's value");
		assertEquals(100, rules.winProfitPercent("baccarat"), "empty game object changes nothing");
		// [0, 0, 0, 1] is accepted even with three zero weights; only all four zero is rejected in
		// the invalid list.
		assertEquals(0, rules.derbyWeight(0), "a single zero weight is allowed");
		assertEquals(1, rules.derbyWeight(3));
		// Reading the fallback after the parse proves that the derby overlay went into a new rule
		// set and not into the fallback.
		assertEquals(45, fallback.derbyWeight(0), "the fallback is not modified");
		// Both a null document and one without "games" return the fallback instance itself,
		// checked with assertSame. Other top-level keys such as "wagerItems" do not affect the
		// result.
		assertSame(fallback, CasinoRuleSet_neoforge.parse(null, fallback), "no rules file");
		assertSame(fallback, CasinoRuleSet_neoforge.parse(json("{\"schemaVersion\": 1, \"wagerItems\": []}"), fallback), "no games key");
	}

	@Test
	void integersMayBeWrittenAsDecimalsOrExponents() {
		// 5.0, 1e2 and 2.0E1 are whole values, so they are accepted. The invalid list shows that
		// 5.5 (a fraction) and 1e10 (too large) are not.
		assertEquals(5, parse("{\"games\": {\"dice\": {\"winProfitPercent\": 5.0}}}").winProfitPercent("dice"), "5.0");
		assertEquals(100, parse("{\"games\": {\"dice\": {\"winProfitPercent\": 1e2}}}").winProfitPercent("dice"), "1e2");
		assertEquals(20, parse("{\"games\": {\"ore_hunt\": {\"houseEdgePercent\": 2.0E1}}}").oreHuntHouseEdgePercent(), "2.0E1");
		// Each range is checked at its edges: profit 0 to 200, house edge 0 to 25, derby weight 0
		// to 1000. The invalid list holds the values just outside: 201, -1, 26 and 1001.
		assertEquals(200, parse("{\"games\": {\"dice\": {\"winProfitPercent\": 200}}}").winProfitPercent("dice"), "upper bound");
		assertEquals(0, parse("{\"games\": {\"dice\": {\"winProfitPercent\": 0}}}").winProfitPercent("dice"), "lower bound");
		assertEquals(25, parse("{\"games\": {\"ore_hunt\": {\"houseEdgePercent\": 25}}}").oreHuntHouseEdgePercent(), "edge upper bound");
		assertEquals(1000, parse("{\"games\": {\"derby\": {\"racerWeights\": [1000, 0, 0, 1.0]}}}").derbyWeight(0), "weight upper bound");
		// schemaVersion may be written as 1.0, while 2, 0 and the string "1" are rejected.
		assertDoesNotThrow(() -> parse("{\"schemaVersion\": 1.0, \"games\": {}}"), "schemaVersion 1.0");
	}

	@Test
	void invalidRulesAreRejectedAsAWhole() {
		// Each entry breaks one rule. The rules are: schema version; games must be an object; the
		// game must be known; its value must be an object; a field must belong to its game
		// (houseEdgePercent only on ore_hunt, winChanceScalePercent only on slots, racerWeights
		// only on derby); the key must be spelled right; the type must be a number and not null;
		// the value must be in range; there must be exactly four weights, not all zero. The last
		// entry pairs a valid slots entry with a bad dice entry, so nothing is applied in part.
		String[] invalid = {
				"{\"schemaVersion\": 2, \"games\": {}}",
				"{\"schemaVersion\": 0}",
				"{\"schemaVersion\": \"1\"}",
				"{\"games\": []}",
				"{\"games\": {\"poker\": {\"winProfitPercent\": 100}}}",
				"{\"games\": {\"dice\": 100}}",
				"{\"games\": {\"dice\": {\"winProfitPercent\": 100, \"houseEdgePercent\": 5}}}",
				"{\"games\": {\"slots\": {\"houseEdgePercent\": 5}}}",
				"{\"games\": {\"ore_hunt\": {\"winChanceScalePercent\": 50}}}",
				"{\"games\": {\"slots\": {\"racerWeights\": [1, 1, 1, 1]}}}",
				"{\"games\": {\"dice\": {\"winProfitPercnt\": 100}}}",
				"{\"games\": {\"dice\": {\"winProfitPercent\": 201}}}",
				"{\"games\": {\"dice\": {\"winProfitPercent\": -1}}}",
				"{\"games\": {\"dice\": {\"winProfitPercent\": 5.5}}}",
				"{\"games\": {\"dice\": {\"winProfitPercent\": \"100\"}}}",
				"{\"games\": {\"dice\": {\"winProfitPercent\": true}}}",
				"{\"games\": {\"dice\": {\"winProfitPercent\": null}}}",
				"{\"games\": {\"dice\": {\"winProfitPercent\": 1e10}}}",
				"{\"games\": {\"slots\": {\"winChanceScalePercent\": 101}}}",
				"{\"games\": {\"ore_hunt\": {\"houseEdgePercent\": 26}}}",
				"{\"games\": {\"derby\": {\"racerWeights\": [1, 2, 3]}}}",
				"{\"games\": {\"derby\": {\"racerWeights\": [1, 2, 3, 4, 5]}}}",
				"{\"games\": {\"derby\": {\"racerWeights\": [0, 0, 0, 0]}}}",
				"{\"games\": {\"derby\": {\"racerWeights\": [1001, 0, 0, 0]}}}",
				"{\"games\": {\"derby\": {\"racerWeights\": [-1, 5, 5, 5]}}}",
				"{\"games\": {\"derby\": {\"racerWeights\": [1.5, 5, 5, 5]}}}",
				"{\"games\": {\"derby\": {\"racerWeights\": \"45,30,18,9\"}}}",
				"{\"games\": {\"slots\": {\"winProfitPercent\": 150}, \"dice\": {\"winProfitPercent\": 999}}}"};
		CasinoRuleSet_neoforge fallback = CasinoRuleSet_neoforge.legacy(65, 5);
		// Passing the JSON text as the assertion message names the case that failed to throw.
		for (String text : invalid) assertThrows(IllegalArgumentException.class, () -> CasinoRuleSet_neoforge.parse(json(text), fallback), text);
	}

	@Test
	void winProfitPercentScalesOnlyTheProfitOfAWinRoundingDown() {
		// payout(total, stake, percent) scales only total minus stake and adds the stake back.
		// Here the profit is 30 - 10 = 20, 20 × 150% = 30, and 10 + 30 = 40.
		assertEquals(40, CasinoRuleSet_neoforge.payout(30, 10, 150), "10 + 20 * 150%");
		// The profit is 15, and 15 × 50% = 7.5 is floored to 7, giving 17.
		assertEquals(17, CasinoRuleSet_neoforge.payout(25, 10, 50), "10 + 15 * 50% = 17.5, floored");
		assertEquals(10, CasinoRuleSet_neoforge.payout(30, 10, 0), "0% returns just the stake");
		assertEquals(30, CasinoRuleSet_neoforge.payout(30, 10, 100), "100% is unchanged");
		// Only totals above the stake are scaled. A total of 0, 5 or exactly 10 on a stake of 10
		// comes back unchanged whatever the percent.
		assertEquals(0, CasinoRuleSet_neoforge.payout(0, 10, 150), "a loss is unchanged");
		assertEquals(5, CasinoRuleSet_neoforge.payout(5, 10, 200), "a partial return is unchanged");
		assertEquals(10, CasinoRuleSet_neoforge.payout(10, 10, 0), "a refund is unchanged");
		// A percent outside 0 to 200 acts as 100; it is not clamped to the nearer bound.
		assertEquals(30, CasinoRuleSet_neoforge.payout(30, 10, 201), "an out-of-range percent means 100%");
		assertEquals(30, CasinoRuleSet_neoforge.payout(30, 10, -1), "a negative percent means 100%");
		// The profit is MAX_VALUE - 1, and doubling it would overflow an int, so the result stops
		// at MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, CasinoRuleSet_neoforge.payout(Integer.MAX_VALUE, 1, 200), "saturates instead of wrapping");
	}
}
