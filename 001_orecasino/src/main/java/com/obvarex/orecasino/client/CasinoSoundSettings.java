/*
 * Keeps a machine volume percentage, loaded lazily from a JSON file under config and cached in a
 * static field; cycle steps it through 100, 50 and 0 and writes it back, and play scales each
 * sound by it.
 */
package com.obvarex.orecasino.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;

/** Client machine volume persistence and a shared playback helper. */
public final class CasinoSoundSettings {
    private static final Path FILE = Paths.get("config", "block-jackpot-client.json");
    /**
     * -1 means not loaded yet; any loaded value is clamped to 0..100.
     */
    private static int volume = -1;

    private CasinoSoundSettings() {}

    public static int volume() {
        if (volume < 0) {
            volume = 100;
            // A missing file or a failed read keeps the default of 100, and the cached value stops
            // further reads.
            if (Files.isRegularFile(FILE)) try (Reader reader = Files.newBufferedReader(FILE)) {
                volume = Math.max(0, Math.min(100, new JsonParser().parse(reader)
                        .getAsJsonObject()
                        .get("machineVolume")
                        .getAsInt()));
            } catch (Exception exception) {
                System.err.println("[Block Jackpot] Cannot read client sound settings: " + exception);
            }
        }
        return volume;
    }

    public static void cycle() {
        // Order is 100, 50, 0, then back to 100; any other stored value, such as 75, jumps to 100.
        volume = volume() == 100 ? 50 : volume() == 50 ? 0 : 100;
        try {
            Files.createDirectories(FILE.getParent());
            JsonObject object = new JsonObject();
            object.addProperty("machineVolume", volume);
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(object, writer);
            }
        } catch (Exception exception) {
            // If saving fails, the new value still applies in memory for this session.
            System.err.println("[Block Jackpot] Cannot save client sound settings: " + exception);
        }
    }

    public static void play(class_3414 sound, float pitch) {
        if (volume() == 0) return;
        // Volume 50 gives a factor of 0.5F.
        class_310.method_1551().method_1483().method_4873(class_1109.method_4757(sound, pitch, volume() / 100F));
    }
}
