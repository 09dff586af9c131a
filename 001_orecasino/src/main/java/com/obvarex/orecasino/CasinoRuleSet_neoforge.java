/*
 * Holds casino tuning: a win-profit percent for each known game, a slot win-chance scale, an
 * ore-hunt house edge and four derby racer weights. legacy builds default profits plus two clamped
 * values. parse lays a JSON object over a fallback rule set and throws IllegalArgumentException
 * for unknown games, unknown options or out-of-range values. payout applies a profit percent to
 * the winning part of a gross return. Fields are final, the map is a read-only copy and the
 * weights are cloned, so instances do not change after construction.
 */
package com.obvarex.orecasino;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CasinoRuleSet_neoforge {
    public static final int DEFAULT_PROFIT_PERCENT = 100;
    /**
     * Upper bound for every profit percent; validPercent maps anything outside 0..200 back to 100.
     */
    public static final int MAX_PROFIT_PERCENT = 200;
    private static final String[] GAME_KEYS = {
            "slots", "roulette", "blackjack", "derby", "ore_hunt",
            "dice", "baccarat", "video_poker", "treasure_shuffle"};
    /**
     * Relative weights, not percentages: they sum to 102.
     */
    private static final int[] DEFAULT_RACER_WEIGHTS = {45, 30, 18, 9};
    private final Map<String, Integer> profits;
    private final int slotChance;
    private final int oreEdge;
    private final int[] derbyWeights;

    private CasinoRuleSet_neoforge(Map<String, Integer> profits, int slotChance,
                                   int oreEdge, int[] derbyWeights) {
        // The LinkedHashMap copy keeps insertion order; cloning the array stops the caller's array
        // from changing these weights later.
        this.profits = Collections.unmodifiableMap(new LinkedHashMap<>(profits));
        this.slotChance = slotChance;
        this.oreEdge = oreEdge;
        this.derbyWeights = derbyWeights.clone();
    }

    public static CasinoRuleSet_neoforge legacy(int slotChance, int oreEdge) {
        Map<String, Integer> profits = new LinkedHashMap<>();
        // Every known game starts at 100, and this key set is also what parse uses to reject
        // unknown games.
        for (String key : GAME_KEYS) profits.put(key, DEFAULT_PROFIT_PERCENT);
        // Out-of-range inputs are clamped, not rejected: slotChance 150 becomes 100, and oreEdge
        // -3 becomes 0.
        return new CasinoRuleSet_neoforge(
                profits,
                Math.max(0, Math.min(100, slotChance)),
                Math.max(0, Math.min(25, oreEdge)),
                DEFAULT_RACER_WEIGHTS);
    }

    public static CasinoRuleSet_neoforge parse(JsonObject root, CasinoRuleSet_neoforge fallback) {
        // A null root returns the fallback, as does a root without games. schemaVersion is still
        // checked first: it may be absent, but if present it must be exactly 1.
        if (root == null) return fallback;
        integer(root, "schemaVersion", 1, 1, 1);
        if (!root.has("games")) return fallback;
        JsonElement gamesElement = root.get("games");
        if (!gamesElement.isJsonObject()) throw new IllegalArgumentException("games must be an object");
        // Starting from the fallback's values means any game or option the JSON omits keeps the
        // fallback's setting.
        Map<String, Integer> profits = new LinkedHashMap<>(fallback.profits);
        int chance = fallback.slotChance;
        int edge = fallback.oreEdge;
        // The fallback's array is passed on as is; the constructor clones it again.
        int[] weights = fallback.derbyWeights;
        for (Map.Entry<String, JsonElement> entry : gamesElement.getAsJsonObject().entrySet()) {
            String game = entry.getKey();
            if (!profits.containsKey(game)) {
                throw new IllegalArgumentException("Unknown game: " + game);
            }
            if (!entry.getValue().isJsonObject()) {
                throw new IllegalArgumentException(game + " must be an object");
            }
            JsonObject settings = entry.getValue().getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : settings.entrySet()) {
                String key = field.getKey();
                // Every game accepts winProfitPercent, and slots, ore_hunt and derby each accept
                // one extra option; anything else, such as houseEdgePercent under slots, throws.
                if (!key.equals("winProfitPercent")
                        && !(game.equals("slots") && key.equals("winChanceScalePercent"))
                        && !(game.equals("ore_hunt") && key.equals("houseEdgePercent"))
                        && !(game.equals("derby") && key.equals("racerWeights"))) {
                    throw new IllegalArgumentException("Unknown option: " + game + "." + key);
                }
            }
            profits.put(game, integer(settings, "winProfitPercent",
                    profits.get(game), 0, MAX_PROFIT_PERCENT));
            if (game.equals("slots")) {
                chance = integer(settings, "winChanceScalePercent",
                        chance, 0, 100);
            }
            if (game.equals("ore_hunt")) {
                edge = integer(settings, "houseEdgePercent", edge, 0, 25);
            }
            if (game.equals("derby") && settings.has("racerWeights")) {
                JsonElement value = settings.get("racerWeights");
                // racerWeights must be an array of exactly four integers, each from 0 to 1000.
                if (!value.isJsonArray() || value.getAsJsonArray().size() != 4) {
                    throw new IllegalArgumentException(
                            "derby.racerWeights needs four integer weights");
                }
                JsonArray array = value.getAsJsonArray();
                weights = new int[4];
                int total = 0;
                for (int i = 0; i < weights.length; i++) {
                    weights[i] = integer(array.get(i),
                            "derby.racerWeights[" + i + "]", 0, 1000);
                    total += weights[i];
                }
                // Only an all-zero set is rejected: [0,0,0,1] is accepted and [0,0,0,0] throws.
                if (total == 0) {
                    throw new IllegalArgumentException(
                            "derby.racerWeights cannot all be zero");
                }
            }
        }
        // Validation throws before this point, so bad input never yields a partly applied rule
        // set.
        return new CasinoRuleSet_neoforge(profits, chance, edge, weights);
    }

    private static int integer(JsonObject object, String name,
                               int fallback, int min, int max) {
        // An absent field keeps the given fallback, and its range is not checked again.
        return object.has(name) ? integer(object.get(name), name, min, max) : fallback;
    }

    private static int integer(JsonElement element, String name, int min, int max) {
        if (element.isJsonPrimitive()
                && element.getAsJsonPrimitive().isNumber()) {
            try {
                // Parsing the number's text as a BigDecimal accepts integral forms such as 50.0 or
                // 5E1 (both 50). Fractions such as 50.5 and values beyond int range raise
                // ArithmeticException and end in the same error.
                int value = new BigDecimal(element.getAsString())
                        .intValueExact();
                if (value >= min && value <= max) return value;
            } catch (ArithmeticException | NumberFormatException ignored) {
                // Exact scalar validation failed.
            }
        }
        throw new IllegalArgumentException(
                name + " must be an integer from " + min + " to " + max);
    }

    public int winProfitPercent(String game) {
        // Unknown game names get the default of 100.
        return profits.getOrDefault(game, DEFAULT_PROFIT_PERCENT);
    }
    public int slotWinChanceScalePercent() { return slotChance; }
    public int oreHuntHouseEdgePercent() { return oreEdge; }
    /**
     * index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
     */
    public int derbyWeight(int index) { return derbyWeights[index]; }

    public static int validPercent(int percent) {
        return percent >= 0 && percent <= MAX_PROFIT_PERCENT ? percent : DEFAULT_PROFIT_PERCENT;
    }

    public static int payout(int gross, int stake, int percent) {
        // A loss or break-even (gross at or below stake) is returned unchanged, whatever the
        // percent.
        if (gross <= stake) return gross;
        // Only the profit is scaled, in long arithmetic with truncating division: gross 300, stake
        // 100, percent 50 gives 100 + 200*50/100 = 200, and gross 101 with the same stake and
        // percent gives 100 + 50/100 = 100.
        long scaled = stake + (long) (gross - stake) * validPercent(percent) / 100L;
        // Results beyond int range are capped at Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, scaled);
    }
}
