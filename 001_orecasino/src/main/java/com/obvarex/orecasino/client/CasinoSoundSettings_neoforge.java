/*
 * Keeps one client-side machine volume percentage: it is loaded lazily from a JSON file in the
 * config folder, cycled by the user and applied as the gain of interface sounds.
 */
package com.obvarex.orecasino.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

/** Persistent client-only machine volume. */
public final class CasinoSoundSettings_neoforge {
    private static final Path FILE = Path.of("config", "block-jackpot-client.json");
    /**
     * -1 marks the value as not yet loaded; the first call to volume() replaces it.
     */
    private static int volume = -1;

    private CasinoSoundSettings_neoforge() {}

    public static int volume() {
        if (volume < 0) {
            volume = 100;
            if (Files.isRegularFile(FILE)) {
                try (BufferedReader reader = Files.newBufferedReader(FILE)) {
                    // A missing file or any read or parse failure leaves the default 100; a stored
                    // value outside 0-100 is clamped, so 150 becomes 100.
                    volume = Math.max(0, Math.min(100,
                            JsonParser.parseReader(reader).getAsJsonObject()
                                    .get("machineVolume").getAsInt()));
                } catch (Exception e) {
                    System.err.println("[Block Jackpot] Cannot read client sound settings: " + e);
                }
            }
        }
        return volume;
    }

    public static void cycle() {
        // Steps 100 → 50 → 0 → 100, and any other value read from the file, such as 73, jumps to
        // 100. A failed save is only logged, so the in-memory volume still changes.
        volume = volume() == 100 ? 50 : volume() == 50 ? 0 : 100;
        try {
            Files.createDirectories(FILE.getParent());
            JsonObject data = new JsonObject();
            data.addProperty("machineVolume", volume);
            try (BufferedWriter writer = Files.newBufferedWriter(FILE)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(data, writer);
            }
        } catch (Exception e) {
            System.err.println("[Block Jackpot] Cannot save client sound settings: " + e);
        }
    }

    public static void play(SoundEvent event, float pitch) {
        // Silent at 0; otherwise the percentage becomes a 0-1 volume, so 50 plays at 0.5.
        if (volume() == 0) return;
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(event, pitch, volume() / 100f));
    }
}
