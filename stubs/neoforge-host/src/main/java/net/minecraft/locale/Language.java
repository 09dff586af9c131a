package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's Language: en_us, read from assets/NAMESPACE/lang/en_us.json of each
 * loaded namespace. The game's own item and block names, which the stand-in ships no file for,
 * read as their ids in words ("item.minecraft.gold_ingot" is "Gold Ingot").
 */
public class Language {
	private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
	private static Language instance = new Language(Map.of());
	private final Map<String, String> lines;

	private Language(Map<String, String> lines) {
		this.lines = lines;
	}

	public static Language getInstance() { return instance; }

	/**
	 * Only en_us files are read here; a later namespace overrides a duplicate key, and a missing
	 * or unreadable file is skipped.
	 */
	public static void load(Collection<String> namespaces) {
		Map<String, String> lines = new HashMap<>();
		for (String namespace : namespaces) {
			try (InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
				if (stream == null) continue;
				JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
				for (Map.Entry<String, JsonElement> entry : root.entrySet()) lines.put(entry.getKey(), entry.getValue().getAsString());
			} catch (IOException | RuntimeException error) {
				System.err.println("Couldn't read strings from assets/" + namespace + "/lang/en_us.json: " + error);
			}
		}
		instance = new Language(lines);
	}

	public String getOrDefault(String key) {
		String line = lines.get(key);
		if (line != null) return line;
		// A missing item or block key of the minecraft namespace reads as its last part in words
		// in this stub ("gold_ingot" becomes "Gold Ingot"), while Minecraft's Language gives the
		// key back.
		if (key.startsWith("item.minecraft.") || key.startsWith("block.minecraft.")) return words(key.substring(key.lastIndexOf('.') + 1));
		return key;
	}

	/** Fills %s and %n$s from the arguments; %% is a percent sign. */
	public String format(String key, Object[] args) {
		String pattern = getOrDefault(key);
		Matcher matcher = FORMAT.matcher(pattern);
		StringBuilder result = new StringBuilder();
		int next = 0;
		while (matcher.find()) {
			String replacement;
			if (matcher.group(2).equals("%")) replacement = "%";
			else {
				int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
				replacement = index >= 0 && index < args.length ? text(args[index]) : "";
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	private static String text(Object argument) {
		return argument instanceof Component component ? component.getString() : String.valueOf(argument);
	}

	private static String words(String path) {
		StringBuilder result = new StringBuilder();
		for (String word : path.split("_")) {
			if (word.isEmpty()) continue;
			if (result.length() > 0) result.append(' ');
			result.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
		}
		return result.toString();
	}
}
