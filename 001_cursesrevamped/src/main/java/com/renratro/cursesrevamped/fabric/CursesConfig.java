/*
 * Loads the mod's tunables from a properties file in the Fabric config directory into static
 * fields, which the accessors return. load seeds every key with its default, then reads an
 * existing file over those defaults, or writes the defaults out if no file exists. It then parses
 * each key into its typed field. Until load runs, the accessors return the field initializers,
 * which match the seeded defaults.
 */
package com.renratro.cursesrevamped.fabric;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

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
	private static final String NORMAL_CURSED_BOON_CHANCE = "normalCursedBoonChance";
	private static final String OMINOUS_CURSED_BOON_CHANCE = "ominousCursedBoonChance";
	private static final String LOOT_CURSED_BOON_CHANCE = "lootCursedBoonChance";
	/**
	 * Shared by load, readDouble and readInt. It holds the seeded defaults overlaid with any
	 * values read from the file.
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
	private static double normalCursedBoonChance = 0.15D;
	private static double ominousCursedBoonChance = 0.35D;
	private static double lootCursedBoonChance = 0.10D;

	private CursesConfig() {
	}

	public static void load() {
		Path configPath = FabricLoader.getInstance().getConfigDir().resolve("cursesrevamped-additional.properties");
		// Seeding before the file is read means a key missing from the file keeps its default. It
		// also means a newly created file lists every key.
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
		PROPERTIES.setProperty(NORMAL_CURSED_BOON_CHANCE, "0.15");
		PROPERTIES.setProperty(OMINOUS_CURSED_BOON_CHANCE, "0.35");
		PROPERTIES.setProperty(LOOT_CURSED_BOON_CHANCE, "0.10");

		// An existing file is only read, never rewritten, so keys missing from it are not added to
		// it; those keys use the seeded defaults in memory.
		if (Files.exists(configPath)) {
			try (Reader reader = Files.newBufferedReader(configPath)) {
				PROPERTIES.load(reader);
			} catch (Exception exception) {
				// On a read failure the method goes on and parses whatever PROPERTIES holds at
				// that point.
				CursesRevampedFabric.LOGGER.warn("Failed to read Curses Revamped Additional config. Using defaults.", exception);
			}
		} else {
			try {
				// Creates the config directory first so that opening the writer does not fail
				// because a parent directory is missing.
				Files.createDirectories(configPath.getParent());
				try (Writer writer = Files.newBufferedWriter(configPath)) {
					PROPERTIES.store(writer, "Curses Revamped Additional hidden config");
				}
			} catch (Exception exception) {
				CursesRevampedFabric.LOGGER.warn("Failed to create Curses Revamped Additional config. Using defaults.", exception);
			}
		}

		// Boolean.parseBoolean gives true only for "true" in any letter case. Any other text, such
		// as "yes" or "1", turns the flag off rather than falling back to the default.
		alwaysFakeAnvilCurses = Boolean.parseBoolean(PROPERTIES.getProperty(ALWAYS_FAKE_ANVIL_CURSES, "true"));
		enableOminousOfferings = Boolean.parseBoolean(PROPERTIES.getProperty(ENABLE_OMINOUS_OFFERINGS, "true"));
		// Values are not clamped. A chance of 1.5 or -0.2 in the file is stored as written.
		ominousBaseChance = readDouble(OMINOUS_BASE_CHANCE, 0.08D);
		ominousBadOmenChancePerLevel = readDouble(OMINOUS_BAD_OMEN_CHANCE_PER_LEVEL, 0.07D);
		ominousHeroReductionPerLevel = readDouble(OMINOUS_HERO_REDUCTION_PER_LEVEL, 0.06D);
		ominousMaxChance = readDouble(OMINOUS_MAX_CHANCE, 0.45D);
		// Parsed with readInt, so a decimal such as "10.5" is not accepted and falls back to 10.
		ominousEnchantPowerBonus = readInt(OMINOUS_ENCHANT_POWER_BONUS, 10);
		ominousExtraCurseChance = readDouble(OMINOUS_EXTRA_CURSE_CHANCE, 0.35D);
		enableOminousOverMax = Boolean.parseBoolean(PROPERTIES.getProperty(ENABLE_OMINOUS_OVER_MAX, "true"));
		ominousOverMaxChance = readDouble(OMINOUS_OVER_MAX_CHANCE, 0.03D);
		normalCursedBoonChance = readDouble(NORMAL_CURSED_BOON_CHANCE, 0.15D);
		ominousCursedBoonChance = readDouble(OMINOUS_CURSED_BOON_CHANCE, 0.35D);
		lootCursedBoonChance = readDouble(LOOT_CURSED_BOON_CHANCE, 0.10D);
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

	public static double normalCursedBoonChance() {
		return normalCursedBoonChance;
	}

	public static double ominousCursedBoonChance() {
		return ominousCursedBoonChance;
	}

	public static double lootCursedBoonChance() {
		return lootCursedBoonChance;
	}

	/**
	 * Looks up the key, with the fallback as text if the key is absent. If the stored text does
	 * not parse, for example "0,08", it returns the numeric fallback.
	 */
	private static double readDouble(String key, double fallback) {
		try {
			return Double.parseDouble(PROPERTIES.getProperty(key, Double.toString(fallback)));
		} catch (NumberFormatException exception) {
			return fallback;
		}
	}

	/**
	 * Same pattern as readDouble for whole numbers. A value like "12.0" or "abc" throws
	 * NumberFormatException and returns the fallback.
	 */
	private static int readInt(String key, int fallback) {
		try {
			return Integer.parseInt(PROPERTIES.getProperty(key, Integer.toString(fallback)));
		} catch (NumberFormatException exception) {
			return fallback;
		}
	}
}
