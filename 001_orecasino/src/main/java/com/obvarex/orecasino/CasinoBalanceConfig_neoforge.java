/*
 * Loads balance settings from a JSON config file and lets datapack JSON override them at runtime.
 * load fills a local Settings_neoforge from the file, falling back to built-in values on any
 * error, and writes a default file when none exists. publishPack builds an overlay on top of local
 * or reverts to it. Every public getter reads only the volatile current snapshot, which is
 * replaced whole. A later load resets current to local, dropping any pack.
 */
package com.obvarex.orecasino;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class CasinoBalanceConfig_neoforge {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = Path.of("config", "block-jackpot-casino-machines.json");

    /**
     * These are working copies used by load and saveNormalized; the public getters of the same
     * names go through rules() instead.
     */
    private static int slotWinChanceScalePercent = 65;
    private static int oreHuntHouseEdgePercent = 5;
    private static final List<Item> DEFAULT_WAGER_ITEMS = List.of(Items.COAL, Items.COPPER_INGOT, Items.IRON_INGOT,
            Items.GOLD_INGOT, Items.REDSTONE, Items.LAPIS_LAZULI, Items.DIAMOND, Items.EMERALD, Items.NETHERITE_INGOT);
    private static List<Item> wagerItems = DEFAULT_WAGER_ITEMS;

    private record Settings_neoforge(CasinoRuleSet_neoforge rules, List<Item> items) {}
    private static Settings_neoforge local = new Settings_neoforge(CasinoRuleSet_neoforge.legacy(65, 5), DEFAULT_WAGER_ITEMS);
    /**
     * current always points at local or at a pack overlay. It is volatile so a reader on another
     * thread sees a fully built pair.
     */
    private static volatile Settings_neoforge current = local;

    private CasinoBalanceConfig_neoforge() {}

    public static synchronized void load() {
        // Starting from defaults keeps a reload from inheriting values of a previous file.
        wagerItems = DEFAULT_WAGER_ITEMS;
        slotWinChanceScalePercent = 65;
        oreHuntHouseEdgePercent = 5;
        JsonObject root = null;
        try {
            Files.createDirectories(FILE.getParent());
            // A directory or other non-regular entry at this path is neither read nor overwritten.
            if (Files.isRegularFile(FILE)) {
                try (Reader r = Files.newBufferedReader(FILE)) {
                    // Non-object JSON or a syntax error throws, and the catch resets all three
                    // values.
                    root = JsonParser.parseReader(r).getAsJsonObject();
                    slotWinChanceScalePercent = readPercent(root, "slotWinChanceScalePercent", slotWinChanceScalePercent);
                    // The raw value is clamped to 0–100, with 5 if it is absent, before
                    // OreHuntRules.edge adjusts it.
                    oreHuntHouseEdgePercent = OreHuntRules.edge(readPercent(root, "oreHuntHouseEdgePercent", 5));
                    wagerItems = readWagerItems(root);
                }
            }
            // The file is written only when absent, so hand edits are never replaced; a new file
            // records the defaults.
            if (!Files.exists(FILE)) saveNormalized();
            System.out.println("[Block Jackpot: Casino Machines] Balance config: slot=" + slotWinChanceScalePercent
                    + "%, Ore Hunt paytable deduction=" + oreHuntHouseEdgePercent + "%, wager items=" + wagerItems.size()
                    + ".");
        } catch (Exception exception) {
            System.err.println("[Block Jackpot: Casino Machines] Could not load " + FILE
                    + "; using safe defaults. " + exception.getMessage());
            // Nulling root stops CasinoRuleSet_neoforge.parse from seeing a partly read object.
            root = null;
            wagerItems = DEFAULT_WAGER_ITEMS;
            slotWinChanceScalePercent = 65;
            oreHuntHouseEdgePercent = 5;
        }
        // If parse throws IllegalArgumentException, the legacy set built from the two percents is
        // kept.
        CasinoRuleSet_neoforge legacy = CasinoRuleSet_neoforge.legacy(slotWinChanceScalePercent, oreHuntHouseEdgePercent), resolved = legacy;
        try { resolved = CasinoRuleSet_neoforge.parse(root, legacy); }
        catch (IllegalArgumentException error) {
            System.err.println("[Block Jackpot: Casino Machines] Ignored invalid local game rules: " + error.getMessage());
        }
        // Setting current here discards any previously published pack.
        local = new Settings_neoforge(resolved, wagerItems); current = local;
    }

    public static synchronized boolean publishPack(JsonObject data) {
        // A null pack means revert to the file settings, and this counts as success.
        if (data == null) { current = local; return true; }
        try {
            // Any rule absent from the pack falls back to the local rules.
            CasinoRuleSet_neoforge rules = CasinoRuleSet_neoforge.parse(data, local.rules());
            // A pack's wagerItems must be a non-empty array. If every entry in it is invalid,
            // readWagerItems still returns the defaults rather than failing.
            if (data.has("wagerItems") && (!data.get("wagerItems").isJsonArray() || data.getAsJsonArray("wagerItems").size() == 0))
                throw new IllegalArgumentException("wagerItems must be a non-empty array of item IDs");
            List<Item> list = data.has("wagerItems") ? readWagerItems(data) : local.items();
            current = new Settings_neoforge(rules, list);
            System.out.println("[Block Jackpot: Casino Machines] Applied casino_rules/default.json.");
            return true;
        } catch (IllegalArgumentException error) {
            // On rejection, the file settings come back rather than any earlier pack.
            current = local; System.err.println("[Block Jackpot: Casino Machines] Ignored invalid datapack rules: " + error.getMessage());
            return false;
        }
    }

    public static CasinoRuleSet_neoforge rules() { return current.rules(); }
    public static boolean allowsWagerItem(Item item) { return current.items().contains(item); }

    private static int readPercent(JsonObject root, String key, int fallback) {
        if (!root.has(key)) return fallback;
        // Unreadable values fall back; readable ones are clamped, e.g. 250 becomes 100.
        try { return clamp(root.get(key).getAsInt()); } catch (RuntimeException ignored) { return fallback; }
    }
    private static List<Item> readWagerItems(JsonObject root) {
        // A missing or non-array wagerItems gives the built-in list.
        if (!root.has("wagerItems") || !root.get("wagerItems").isJsonArray()) return DEFAULT_WAGER_ITEMS;
        // Duplicates collapse in first-seen order.
        Set<Item> out = new LinkedHashSet<>(); List<String> rejected = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("wagerItems")) {
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                String id = e.getAsString(); ResourceLocation key = ResourceLocation.tryParse(id);
                // Entries are rejected if they are not strings, if ResourceLocation.tryParse
                // returns null, if the key is unregistered, or if it resolves to Items.AIR.
                if (key != null && BuiltInRegistries.ITEM.containsKey(key)) {
                    Item item = BuiltInRegistries.ITEM.get(key);
                    if (item != Items.AIR) out.add(item); else rejected.add(id);
                } else rejected.add(id);
            } else rejected.add(e.toString());
        }
        if (!rejected.isEmpty()) System.err.println("[Block Jackpot: Casino Machines] Ignored invalid wager item IDs: "
                + String.join(", ", rejected));
        // Falling back here guarantees a non-empty list, which wagerItem's floorMod needs.
        if (out.isEmpty()) {
            System.err.println("[Block Jackpot: Casino Machines] wagerItems contained no valid items; restoring the default wager list.");
            return DEFAULT_WAGER_ITEMS;
        }
        return List.copyOf(out);
    }

    /**
     * Serializes the working values, turning each item back into its registry ID.
     */
    private static void saveNormalized() throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("_description", "Win chance values use 0-100. wagerItems accepts namespaced vanilla or modded item IDs. Invalid entries are ignored; an empty valid list restores defaults. Ore Hunt deduction uses 0-25; integer returns round down and cap at 16x. Roulette/derby use their displayed natural weights; their old retention settings are retired. Restart after editing.");
        root.addProperty("slotWinChanceScalePercent", slotWinChanceScalePercent);
        root.addProperty("oreHuntHouseEdgePercent", oreHuntHouseEdgePercent);
        JsonArray configuredWagerItems = new JsonArray();
        for (Item item : wagerItems) configuredWagerItems.add(BuiltInRegistries.ITEM.getKey(item).toString());
        root.add("wagerItems", configuredWagerItems);
        try (Writer w = Files.newBufferedWriter(FILE)) { GSON.toJson(root, w); }
    }
    private static int clamp(int value) { return Math.max(0, Math.min(100, value)); }

    public static boolean allowsWin(RandomSource random, int scalePercent) {
        // RandomSource.nextInt(100) returns 0–99, so a scale of 65 wins on 65 of 100 outcomes; at
        // 0 or 100 no random number is drawn.
        return scalePercent >= 100 || (scalePercent > 0 && random.nextInt(100) < scalePercent);
    }
    public static int slotWinChanceScalePercent() { return rules().slotWinChanceScalePercent(); }
    public static int oreHuntHouseEdgePercent() { return rules().oreHuntHouseEdgePercent(); }
    public static int wagerItemCount() { return current.items().size(); }
    /**
     * The index wraps modulo the list size, so with 9 items, 9 picks index 0 and -2 picks index 7.
     */
    public static Item wagerItem(int index) { List<Item> items = current.items(); return items.get(Math.floorMod(index, items.size())); }
}
