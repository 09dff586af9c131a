/*
 * Reloads casino rules whenever datapacks reload. register adds apply as a reload listener. Each
 * apply restores the config baseline, reads the RULES JSON through the resource manager, and
 * passes the parsed object to CasinoBalanceConfig.publishPack, or null when it is missing or
 * unreadable.
 */
package com.obvarex.orecasino;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.IResource;
import net.minecraft.resources.IResourceManager;
import net.minecraft.resources.IResourceManagerReloadListener;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.AddReloadListenerEvent;

/** Datapack reload bridge for {@code data/ore_casino/casino_rules/default.json}. */
final class CasinoRulesReload
{
    private static final ResourceLocation RULES =
            new ResourceLocation("ore_casino", "casino_rules/default.json");

    private CasinoRulesReload() {}

    static void register(final AddReloadListenerEvent event)
    {
        // The cast picks the single-method reload interface, so the method reference to apply can
        // act as the listener.
        event.addListener((IResourceManagerReloadListener) CasinoRulesReload::apply);
    }

    private static void apply(final IResourceManager manager)
    {
        // Every reload first re-establishes the config fallback; the datapack
        // then overrides that baseline.
        CasinoBalanceConfig.load();
        // Stays null unless parsing succeeds, so a missing file, a read error and malformed JSON
        // all end the same way.
        JsonObject rules = null;
        try (IResource resource = manager.func_199002_a(RULES);
             Reader reader = new InputStreamReader(resource.func_199027_b(), StandardCharsets.UTF_8))
        {
            // getAsJsonObject throws a RuntimeException when the top level is not an object, and
            // the second catch turns that into the fallback.
            rules = new JsonParser().parse(reader).getAsJsonObject();
            System.out.println("[Block Jackpot: Casino Machines] Selected rules resource "
                    + RULES + " from " + resource.func_199026_d() + ".");
        }
        catch (FileNotFoundException ignored)
        {
            // No datapack rules; the config fallback stays in effect.
        }
        catch (IOException | RuntimeException exception)
        {
            System.err.println("[Block Jackpot: Casino Machines] Could not read "
                    + RULES + "; using the config fallback. " + exception.getMessage());
        }
        // Runs on every path, failures included, so each reload publishes once; rules is null when
        // nothing was read.
        CasinoBalanceConfig.publishPack(rules);
    }
}
