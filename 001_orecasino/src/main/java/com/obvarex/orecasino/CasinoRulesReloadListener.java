/*
 * Loads the optional rules resource ore_casino:casino_rules/default.json as a Fabric resource
 * reload listener. method_18789 reads it as text, capped at 64 KiB of characters, and parses it
 * into a JSON object; it returns null when the resource is missing, unreadable, malformed or not
 * an object. method_18788 reloads the local configuration and then publishes the JSON object it is
 * given.
 */
package com.obvarex.orecasino;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.Optional;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4080;

public final class CasinoRulesReloadListener
        extends class_4080<JsonObject>
        implements IdentifiableResourceReloadListener {
    private static final class_2960 RULES =
            class_2960.method_60655(
                    "ore_casino",
                    "casino_rules/default.json");
    /**
     * The limit counts characters, not bytes.
     */
    private static final int MAX_JSON_CHARACTERS = 64 * 1024;

    @Override
    public class_2960 getFabricId() {
        return class_2960.method_60655(
                "ore_casino",
                "casino_rules");
    }

    @Override
    protected JsonObject method_18789(class_3300 resources,
            class_3695 profiler) {
        Optional<class_3298> selected =
                resources.method_14486(RULES);
        // A missing resource is not an error, so nothing is logged.
        if (selected.isEmpty()) return null;
        try (var reader = selected.get().method_43039()) {
            return readObject(reader);
        } catch (IOException | RuntimeException exception) {
            System.err.println("[Block Jackpot: Casino Machines] Ignoring invalid "
                    + "datapack resource " + RULES + "; reverting to local "
                    + "casino configuration. "
                    + exception.getClass().getSimpleName());
            return null;
        }
    }

    static JsonObject readObject(Reader reader) throws IOException {
        StringBuilder json = new StringBuilder();
        char[] buffer = new char[2048];
        for (int count; (count = reader.read(buffer)) != -1;) {
            // Checked before appending, so reading stops at the first chunk that would pass 65,536
            // characters, while a file of exactly 65,536 is accepted.
            if (json.length() + count > MAX_JSON_CHARACTERS) {
                throw new IOException("Casino rules exceed the 64 KiB character limit.");
            }
            json.append(buffer, 0, count);
        }
        JsonElement parsed = JsonParser.parseString(json.toString());
        // A top-level array or primitive is rejected even when it is valid JSON.
        if (!parsed.isJsonObject()) {
            throw new IOException("Casino rules must be a JSON object.");
        }
        return parsed.getAsJsonObject();
    }

    @Override
    protected void method_18788(JsonObject pack, class_3300 resources,
            class_3695 profiler) {
        CasinoBalanceConfig.load();
        CasinoBalanceConfig.publishPack(pack);
    }
}
