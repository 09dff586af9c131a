/*
 * Holds a profit percentage for each game plus a slot win-chance scale, an ore-hunt house edge and
 * four derby racer weights. legacy builds a base set with every game at 100% and clamped values.
 * parse overlays a JSON document on a fallback set and throws IllegalArgumentException for unknown
 * games, unknown options or out-of-range numbers. The static payout then scales only the profit
 * above the stake by a percent. The constructor copies the map and weights array, and no method
 * changes them afterward.
 */
package com.obvarex.orecasino;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Immutable datapack-compatible game-rule values. */
public final class CasinoRuleSet {
    public static final int DEFAULT_PROFIT_PERCENT = 100;
    public static final int MAX_PROFIT_PERCENT = 200;
    /**
     * legacy seeds the profits map with exactly these keys. parse accepts only games already in
     * the fallback's map, so this list fixes which games a document may name.
     */
    private static final String[] GAME_KEYS = {
            "slots", "roulette", "blackjack", "derby", "ore_hunt", "dice", "baccarat",
            "video_poker", "treasure_shuffle"
    };
    private static final int[] DEFAULT_RACER_WEIGHTS = {45, 30, 18, 9};

    private final Map<String, Integer> profits;
    private final int slotChance; private final int oreEdge; private final int[] derbyWeights;

    private CasinoRuleSet(Map<String, Integer> profits, int slotChance, int oreEdge, int[] derbyWeights) {
        this.profits = Collections.unmodifiableMap(new LinkedHashMap<>(profits));
        this.slotChance = slotChance; this.oreEdge = oreEdge;
        // The array is cloned so that changes to the caller's array afterward cannot reach this
        // instance.
        this.derbyWeights = derbyWeights.clone();
    }

    public static CasinoRuleSet legacy(int slotChance, int oreEdge) {
        Map<String, Integer> profits = new LinkedHashMap<>();
        for (String key : GAME_KEYS) profits.put(key, DEFAULT_PROFIT_PERCENT);
        // Out-of-range inputs are clamped, not rejected: a slot chance of 150 becomes 100, and an
        // edge of -3 becomes 0.
        return new CasinoRuleSet(profits, Math.max(0, Math.min(100, slotChance)),
                Math.max(0, Math.min(25, oreEdge)), DEFAULT_RACER_WEIGHTS);
    }

    public static CasinoRuleSet parse(JsonObject root, CasinoRuleSet fallback) {
        if (root == null) return fallback;
        // schemaVersion may be left out, but if present it must be exactly 1. The returned value
        // is discarded, so this call only validates.
        integer(root, "schemaVersion", 1, 1, 1);
        // A document without games returns the fallback itself unchanged.
        if (!root.has("games")) return fallback;
        JsonElement gamesElement = root.get("games");
        if (!gamesElement.isJsonObject()) throw new IllegalArgumentException("games must be an object");
        // Parsing starts from the fallback's values, so games and options the document leaves out
        // keep them.
        Map<String, Integer> profits = new LinkedHashMap<>(fallback.profits);
        int chance = fallback.slotChance, edge = fallback.oreEdge;
        int[] weights = fallback.derbyWeights;
        for (var entry : gamesElement.getAsJsonObject().entrySet()) {
            String game = entry.getKey();
            if (!profits.containsKey(game)) throw new IllegalArgumentException("Unknown game: " + game);
            if (!entry.getValue().isJsonObject()) throw new IllegalArgumentException(game + " must be an object");
            JsonObject object = entry.getValue().getAsJsonObject();
            for (var field : object.entrySet()) {
                String key = field.getKey();
                // Every key in a game object is checked before any value is read. winProfitPercent
                // is allowed for all games, and each of the other three options only for its one
                // game.
                if (!key.equals("winProfitPercent")
                        && !(game.equals("slots") && key.equals("winChanceScalePercent"))
                        && !(game.equals("ore_hunt") && key.equals("houseEdgePercent"))
                        && !(game.equals("derby") && key.equals("racerWeights"))) {
                    throw new IllegalArgumentException("Unknown option: " + game + "." + key);
                }
            }
            // If winProfitPercent is absent, the game's existing percentage stays.
            profits.put(game, integer(object, "winProfitPercent", profits.get(game), 0, MAX_PROFIT_PERCENT));
            if (game.equals("slots")) chance = integer(object, "winChanceScalePercent", chance, 0, 100);
            if (game.equals("ore_hunt")) edge = integer(object, "houseEdgePercent", edge, 0, 25);
            if (game.equals("derby") && object.has("racerWeights")) {
                JsonElement element = object.get("racerWeights");
                // racerWeights must be an array of exactly four integers, each from 0 to 1000, and
                // at least one must be positive.
                if (!element.isJsonArray() || element.getAsJsonArray().size() != 4) {
                    throw new IllegalArgumentException("derby.racerWeights needs four integer weights");
                }
                // A fresh array is built here so the fallback's weights are never overwritten.
                JsonArray array = element.getAsJsonArray(); weights = new int[4]; int total = 0;
                for (int i = 0; i < weights.length; i++) {
                    weights[i] = integer(array.get(i), "derby.racerWeights[" + i + "]", 0, 1000);
                    total += weights[i];
                }
                if (total == 0) throw new IllegalArgumentException("derby.racerWeights cannot all be zero");
            }
        }
        return new CasinoRuleSet(profits, chance, edge, weights);
    }

    private static int integer(JsonObject object, String name, int fallback, int low, int high) {
        return object.has(name) ? integer(object.get(name), name, low, high) : fallback;
    }
    private static int integer(JsonElement element, String name, int low, int high) {
        // Only JSON numbers pass this check; strings such as "5" and booleans are rejected.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber())
            throw new IllegalArgumentException(name + " must be an integer from " + low + " to " + high);
        try {
            // BigDecimal with intValueExact accepts 5.0 or 1e2, but rejects 5.5 and values outside
            // int range, and both failures get the same range message.
            int value = new BigDecimal(element.getAsString()).intValueExact();
            if (value < low || value > high) throw new IllegalArgumentException(name + " must be an integer from " + low + " to " + high);
            return value;
        } catch (ArithmeticException | NumberFormatException ignored) {
            throw new IllegalArgumentException(name + " must be an integer from " + low + " to " + high);
        }
    }

    /**
     * A game name not in the map gets the default of 100.
     */
    public int winProfitPercent(String game) { return profits.getOrDefault(game, DEFAULT_PROFIT_PERCENT); }
    public int slotWinChanceScalePercent() { return slotChance; }
    public int oreHuntHouseEdgePercent() { return oreEdge; }
    /**
     * Indexes 0 to 3 are valid; any other index throws ArrayIndexOutOfBoundsException.
     */
    public int derbyWeight(int index) { return derbyWeights[index]; }

    /**
     * An out-of-range percent falls back to 100 instead of being clamped, so 250 becomes 100
     * rather than 200.
     */
    public static int validPercent(int percent) {
        return percent < 0 || percent > MAX_PROFIT_PERCENT ? DEFAULT_PROFIT_PERCENT : percent;
    }

    /**
     * Applies only to the winner's net profit; stake returns at 100%.
     * The scaled profit is computed as a long and saturated at Integer.MAX_VALUE.
     */
    public static int payout(int gross, int stake, int percent) {
        // A loss or break-even result (gross at or below stake) is returned unscaled.
        if (gross <= stake) return gross;
        // Worked example: gross 30, stake 10 and percent 150 give 10 + 20 * 150 / 100 = 40. The
        // long arithmetic truncates toward zero.
        long scaled = stake + (long) (gross - stake) * validPercent(percent) / 100;
        return (int) Math.min(Integer.MAX_VALUE, scaled);
    }
}
