/*
 * Reads the optional rules resource ore_casino:casino_rules/default.json through vanilla's
 * SimplePreparableReloadListener. prepare loads at most 64 KiB of characters and parses a JSON
 * object, returning null if the resource is absent or invalid. apply receives what prepare
 * returned, reloads CasinoBalanceConfig_neoforge and publishes that object.
 */
package com.obvarex.orecasino;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class CasinoRulesReloadListener_neoforge
        extends SimplePreparableReloadListener<JsonObject> {
    private static final ResourceLocation RULES =
            ResourceLocation.fromNamespaceAndPath(
                    "ore_casino",
                    "casino_rules/default.json");
    /**
     * Character count, not byte count, limits the accepted text.
     */
    private static final int MAX_JSON_CHARACTERS = 64 * 1024;

    @Override
    protected JsonObject prepare(ResourceManager resources,
            ProfilerFiller profiler) {
        Optional<Resource> selected = resources.getResource(RULES);
        // An absent resource yields null silently; only a failed read or parse is logged.
        if (selected.isEmpty()) return null;
        try (var reader = selected.get().openAsReader()) {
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
            // The test runs before each append, so text over 65,536 characters is refused at the
            // chunk that crosses the limit.
            if (json.length() + count > MAX_JSON_CHARACTERS) {
                throw new IOException("Casino rules exceed the 64 KiB character limit.");
            }
            json.append(buffer, 0, count);
        }
        JsonElement parsed = JsonParser.parseString(json.toString());
        // Valid JSON that is not an object, such as an array, still fails here.
        if (!parsed.isJsonObject()) {
            throw new IOException("Casino rules must be a JSON object.");
        }
        return parsed.getAsJsonObject();
    }

    @Override
    protected void apply(JsonObject pack, ResourceManager resources,
            ProfilerFiller profiler) {
        // The local configuration is reloaded first, and the pack object, possibly null, is
        // published after it.
        CasinoBalanceConfig_neoforge.load();
        CasinoBalanceConfig_neoforge.publishPack(pack);
    }
}
