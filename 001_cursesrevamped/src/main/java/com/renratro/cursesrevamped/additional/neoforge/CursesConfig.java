/*
 * Loads a properties file from the game config directory into static fields that the getters
 * expose. load fills PROPERTIES with built-in defaults and lays the file's values over them. If no
 * file exists, it writes the defaults out as a new one instead. It then parses each key, with
 * fallbacks and clamps. For an existing, readable file, any psychosis keys the file lacks are
 * appended as text, so the file gains them and its other contents stay as they are. Until load
 * runs, the getters return the defaults set on the fields.
 */
package com.renratro.cursesrevamped.additional.neoforge;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

public final class CursesConfig {
	private static final String ALWAYS_FAKE_ANVIL_CURSES = "alwaysFakeAnvilCurses";
	private static final String ENABLE_OMINOUS_OFFERINGS = "enableOminousOfferings";
	private static final String OMINOUS_BASE_CHANCE = "ominousBaseChance";
	private static final String OMINOUS_BAD_OMEN_CHANCE_PER_LEVEL = "ominousBadOmenChancePerLevel";
	private static final String OMINOUS_HERO_REDUCTION_PER_LEVEL = "ominousHeroReductionPerLevel";
	private static final String OMINOUS_MAX_CHANCE = "ominousMaxChance";
	private static final String OMINOUS_ENCHANT_POWER_BONUS = "ominousEnchantPowerBonus";
	private static final String OMINOUS_EXTRA_CURSE_CHANCE = "ominousExtraCurseChance";
	private static final String ENABLE_OMINOUS_OVER_MAX = "enableOminousOverMax";
	private static final String OMINOUS_OVER_MAX_CHANCE = "ominousOverMaxChance";
	private static final String PSYCHOSIS_ENABLED = "psychosisEnabled";
	private static final String PSYCHOSIS_MIN_MINUTES = "psychosisMinMinutes";
	private static final String PSYCHOSIS_MAX_MINUTES = "psychosisMaxMinutes";
	private static final String PSYCHOSIS_MESSAGES = "psychosisMessages";
	/**
	 * Working map for one load: defaults first, with file values laid over them.
	 */
	private static final Properties PROPERTIES = new Properties();
	private static boolean alwaysFakeAnvilCurses = true;
	private static boolean enableOminousOfferings = true;
	private static double ominousBaseChance = 0.08D;
	private static double ominousBadOmenChancePerLevel = 0.07D;
	private static double ominousHeroReductionPerLevel = 0.06D;
	private static double ominousMaxChance = 0.45D;
	private static int ominousEnchantPowerBonus = 10;
	private static double ominousExtraCurseChance = 0.35D;
	private static boolean enableOminousOverMax = true;
	private static double ominousOverMaxChance = 0.03D;
	private static boolean psychosisEnabled = true;
	private static int psychosisMinMinutes = 3;
	private static int psychosisMaxMinutes = 300;
	private static String[] psychosisMessages = { "Can someone sleep?", "On my way", "Where are you?" };

	private CursesConfig() {}

	public static void load() {
		final Path configPath = FMLPaths.CONFIGDIR.get().resolve("cursesrevamped-additional.properties");
		// Captured before any write, so a file created below does not count as pre-existing and is
		// not appended to.
		boolean configAlreadyExisted = Files.exists(configPath);
		final Properties loadedProperties = new Properties();
		// Defaults are stored as real entries, so store writes every one of them into a newly
		// created file.
		PROPERTIES.clear();
		PROPERTIES.setProperty(ALWAYS_FAKE_ANVIL_CURSES, "true");
		PROPERTIES.setProperty(ENABLE_OMINOUS_OFFERINGS, "true");
		PROPERTIES.setProperty(OMINOUS_BASE_CHANCE, "0.08");
		PROPERTIES.setProperty(OMINOUS_BAD_OMEN_CHANCE_PER_LEVEL, "0.07");
		PROPERTIES.setProperty(OMINOUS_HERO_REDUCTION_PER_LEVEL, "0.06");
		PROPERTIES.setProperty(OMINOUS_MAX_CHANCE, "0.45");
		PROPERTIES.setProperty(OMINOUS_ENCHANT_POWER_BONUS, "10");
		PROPERTIES.setProperty(OMINOUS_EXTRA_CURSE_CHANCE, "0.35");
		PROPERTIES.setProperty(ENABLE_OMINOUS_OVER_MAX, "true");
		PROPERTIES.setProperty(OMINOUS_OVER_MAX_CHANCE, "0.03");
		PROPERTIES.setProperty(PSYCHOSIS_ENABLED, "true");
		PROPERTIES.setProperty(PSYCHOSIS_MIN_MINUTES, "3");
		PROPERTIES.setProperty(PSYCHOSIS_MAX_MINUTES, "300");
		PROPERTIES.setProperty(PSYCHOSIS_MESSAGES, "Can someone sleep?|On my way|Where are you?");

		if (Files.exists(configPath)) {
			try (final Reader reader = Files.newBufferedReader(configPath)) {
				loadedProperties.load(reader);
				// putAll replaces defaults key by key; a key absent from the file keeps its
				// default.
				PROPERTIES.putAll(loadedProperties);
			} catch (final Exception exception) {
				// Nothing is appended to a file that could not be read, since its keys are unknown.
				configAlreadyExisted = false;
				CursesRevampedNeoForge.LOGGER.warn("Failed to read Curses Revamped Additional config. Using defaults.",
						exception);
			}
		} else {
			// A failure to create or write the file is only logged; the defaults already in
			// PROPERTIES are still parsed below.
			try {
				Files.createDirectories(configPath.getParent());
				try (final Writer writer = Files.newBufferedWriter(configPath)) {
					PROPERTIES.store(writer,
							"Curses Revamped Additional hidden config\n"
									+ "Additional: fake anvil curse display, Ominous Offering, and Psychosis controls.\n"
									+ "Base: shared curse behavior and discovery settings live in cursesrevamped.properties.\n"
									+ "These options are intentionally not exposed through Mod Menu.");
				}
			} catch (final Exception exception) {
				CursesRevampedNeoForge.LOGGER
						.warn("Failed to create Curses Revamped Additional config. Using defaults.", exception);
			}
		}

		// loadedProperties holds only the file's own keys, so missing psychosis keys are judged
		// against it and not against the merged map.
		if (configAlreadyExisted) appendMissingPsychosisSettings(configPath, loadedProperties);

		// parseBoolean returns false for any text other than "true" in any letter case, so a
		// misspelt value turns the option off rather than falling back to the default.
		alwaysFakeAnvilCurses = Boolean.parseBoolean(PROPERTIES.getProperty(ALWAYS_FAKE_ANVIL_CURSES, "true"));
		enableOminousOfferings = Boolean.parseBoolean(PROPERTIES.getProperty(ENABLE_OMINOUS_OFFERINGS, "true"));
		ominousBaseChance = readDouble(OMINOUS_BASE_CHANCE, 0.08D);
		ominousBadOmenChancePerLevel = readDouble(OMINOUS_BAD_OMEN_CHANCE_PER_LEVEL, 0.07D);
		ominousHeroReductionPerLevel = readDouble(OMINOUS_HERO_REDUCTION_PER_LEVEL, 0.06D);
		ominousMaxChance = readDouble(OMINOUS_MAX_CHANCE, 0.45D);
		ominousEnchantPowerBonus = readInt(OMINOUS_ENCHANT_POWER_BONUS, 10);
		ominousExtraCurseChance = readDouble(OMINOUS_EXTRA_CURSE_CHANCE, 0.35D);
		enableOminousOverMax = Boolean.parseBoolean(PROPERTIES.getProperty(ENABLE_OMINOUS_OVER_MAX, "true"));
		ominousOverMaxChance = readDouble(OMINOUS_OVER_MAX_CHANCE, 0.03D);
		psychosisEnabled = Boolean.parseBoolean(PROPERTIES.getProperty(PSYCHOSIS_ENABLED, "true"));
		// Minutes are clamped to 1..10080, and max is raised to at least min; for example, min 500
		// and max 200 give 500 and 500.
		psychosisMinMinutes = Math.max(1, Math.min(10080, readInt(PSYCHOSIS_MIN_MINUTES, 3)));
		psychosisMaxMinutes = Math.max(psychosisMinMinutes, Math.min(10080, readInt(PSYCHOSIS_MAX_MINUTES, 300)));
		psychosisMessages = readMessages(
				PROPERTIES.getProperty(PSYCHOSIS_MESSAGES, "Can someone sleep?|On my way|Where are you?"));
	}

	public static boolean alwaysFakeAnvilCurses() {
		return alwaysFakeAnvilCurses;
	}

	public static boolean enableOminousOfferings() {
		return enableOminousOfferings;
	}

	public static double ominousBaseChance() {
		return ominousBaseChance;
	}

	public static double ominousBadOmenChancePerLevel() {
		return ominousBadOmenChancePerLevel;
	}

	public static double ominousHeroReductionPerLevel() {
		return ominousHeroReductionPerLevel;
	}

	public static double ominousMaxChance() {
		return ominousMaxChance;
	}

	public static int ominousEnchantPowerBonus() {
		return ominousEnchantPowerBonus;
	}

	public static double ominousExtraCurseChance() {
		return ominousExtraCurseChance;
	}

	public static boolean enableOminousOverMax() {
		return enableOminousOverMax;
	}

	public static double ominousOverMaxChance() {
		return ominousOverMaxChance;
	}

	private static double readDouble(final String key, final double fallback) {
		try {
			// Text that does not parse returns the fallback instead of throwing; readInt behaves
			// the same way.
			return Double.parseDouble(PROPERTIES.getProperty(key, Double.toString(fallback)));
		} catch (final NumberFormatException exception) {
			return fallback;
		}
	}

	public static boolean psychosisEnabled() {
		return psychosisEnabled;
	}

	public static int psychosisMinMinutes() {
		return psychosisMinMinutes;
	}

	public static int psychosisMaxMinutes() {
		return psychosisMaxMinutes;
	}

	public static String[] psychosisMessages() {
		return psychosisMessages;
	}

	private static int readInt(final String key, final int fallback) {
		try {
			return Integer.parseInt(PROPERTIES.getProperty(key, Integer.toString(fallback)));
		} catch (final NumberFormatException exception) {
			return fallback;
		}
	}

	// Splits on '|', strips control characters and mentions, and caps each message at 256 characters.
	private static String[] readMessages(final String value) {
		// Trimming and dropping empty entries happen before control characters are stripped; for
		// example, " Hi | |@here now " gives ["Hi", "here now"].
		final String[] messages = Arrays.stream(value.split("\\|")).map(String::trim).filter(message -> !message.isEmpty())
				.map(message -> message.replaceAll("[\\r\\n\\p{Cntrl}]", "").replace("@everyone", "everyone")
						.replace("@here", "here"))
				.map(message -> message.substring(0, Math.min(256, message.length()))).toArray(String[]::new);
		// Input with no non-empty entry falls back to one default message, so the array is never
		// empty.
		return messages.length == 0 ? new String[] { "Can someone sleep?" } : messages;
	}

	/**
	 * Builds lines only for the psychosis keys the file lacked; the section header is added only
	 * when the enabled key is missing.
	 */
	private static void appendMissingPsychosisSettings(final Path configPath, final Properties loadedProperties) {
		final StringBuilder additions = new StringBuilder();
		if (!loadedProperties.containsKey(PSYCHOSIS_ENABLED)) {
			additions.append("# Curse of Psychosis\n");
			additions.append(PSYCHOSIS_ENABLED).append("=true\n");
		}
		if (!loadedProperties.containsKey(PSYCHOSIS_MIN_MINUTES)) additions.append(PSYCHOSIS_MIN_MINUTES).append("=3\n");
		if (!loadedProperties.containsKey(PSYCHOSIS_MAX_MINUTES)) additions.append(PSYCHOSIS_MAX_MINUTES).append("=300\n");
		if (!loadedProperties.containsKey(PSYCHOSIS_MESSAGES)) {
			additions.append(PSYCHOSIS_MESSAGES).append("=Can someone sleep?|On my way|Where are you?\n");
		}
		// Nothing is written when the file already has all four keys.
		if (additions.length() == 0) return;
		// APPEND keeps the existing contents and adds the new lines as UTF-8 text at the end.
		try (final Writer writer = Files.newBufferedWriter(configPath, StandardCharsets.UTF_8,
				StandardOpenOption.APPEND)) {
			// The leading newline keeps the first added key off a last line that has none.
			writer.write("\n" + additions);
		} catch (final Exception exception) {
			CursesRevampedNeoForge.LOGGER.warn("Failed to add new Psychosis settings to the Additional config.", exception);
		}
	}
}
