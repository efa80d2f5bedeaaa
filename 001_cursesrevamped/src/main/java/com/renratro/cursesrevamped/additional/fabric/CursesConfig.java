/*
 * Reads a properties file from the Fabric config directory into static settings for fake anvil
 * curses, Ominous Offering chances, and Psychosis timing and messages. load puts built-in defaults
 * into PROPERTIES, lays the file's keys over them, writes a full default file when none exists,
 * and appends missing Psychosis keys to a file that was read. It then parses each value into the
 * typed fields the getters return, falling back key by key when a number is malformed. Each load
 * starts again from the defaults.
 */
package com.renratro.cursesrevamped.additional.fabric;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Hidden properties config for the Additional module's fake anvil curses,
 * Ominous Offering and Psychosis settings.
 */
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
     * Merged string view of the defaults plus the file's values. It is shared across loads and
     * refilled by each one.
     */
    private static final Properties PROPERTIES = new Properties();

    /**
     * These initializers match the defaults in load, so the getters return the same values whether
     * or not load has run yet.
     */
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
    private static String[] psychosisMessages = new String[]{
            "Can someone sleep?",
            "On my way",
            "Where are you?"
    };

    private CursesConfig() {
    }

    public static void load() {
        // Parent directories are created only when a new file has to be written.
        Path path = FabricLoader.getInstance().getConfigDir().resolve("cursesrevamped-additional.properties");
        // existed later decides whether missing Psychosis keys are appended. It is set to false
        // when reading fails.
        boolean existed = Files.exists(path);
        Properties loaded = new Properties();
        // Clearing before refilling drops any key from an earlier load that the file no longer
        // has.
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
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                loaded.load(reader);
                // putAll only adds or replaces, so keys absent from the file keep their defaults.
                // Unknown keys in the file stay in PROPERTIES but are never parsed.
                PROPERTIES.putAll(loaded);
            } catch (Exception exception) {
                // On a read error, keys copied before the failure stay and the rest use defaults.
                // Nothing is appended to a file that could not be read, since its keys are unknown.
                existed = false;
                CursesRevampedFabric.LOGGER.warn("Failed to read Curses Revamped Additional config. Using defaults.", exception);
            }
        } else {
            try {
                // A new file receives every default key, so nothing needs appending to it; existed
                // stays false on this path.
                Files.createDirectories(path.getParent());
                try (Writer writer = Files.newBufferedWriter(path)) {
                    // store writes every default key along with this header as comment lines.
                    PROPERTIES.store(writer, """
                            Curses Revamped Additional hidden config
                            Additional: fake anvil curse display, Ominous Offering, and Psychosis controls.
                            Base: shared curse behavior and discovery settings live in cursesrevamped.properties.
                            These options are intentionally not exposed through Mod Menu.""");
                }
            } catch (Exception exception) {
                CursesRevampedFabric.LOGGER.warn("Failed to create Curses Revamped Additional config. Using defaults.", exception);
            }
        }
        if (existed) {
            appendMissingPsychosisSettings(path, loaded);
        }
        // Boolean.parseBoolean accepts only "true", ignoring case, so text such as "yes" or "1"
        // reads as false.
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
        // Minutes are clamped to 1..10080, and max is raised to at least min. Min 0 with max 2
        // becomes 1 and 2, min 20 with max 5 becomes 20 and 20, and min 20000 becomes 10080 with
        // max forced to 10080.
        psychosisMinMinutes = Math.max(1, Math.min(10080, readInt(PSYCHOSIS_MIN_MINUTES, 3)));
        psychosisMaxMinutes = Math.max(psychosisMinMinutes, Math.min(10080, readInt(PSYCHOSIS_MAX_MINUTES, 300)));
        // All messages share one key, separated by '|'.
        psychosisMessages = readMessages(PROPERTIES.getProperty(PSYCHOSIS_MESSAGES, "Can someone sleep?|On my way|Where are you?"));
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

    private static double readDouble(String key, double fallback) {
        try {
            // Text such as "0,5" throws a NumberFormatException and yields the fallback instead.
            return Double.parseDouble(PROPERTIES.getProperty(key, Double.toString(fallback)));
        } catch (NumberFormatException exception) {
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

    private static int readInt(String key, int fallback) {
        try {
            // A decimal such as "2.5" is not an integer, so it yields the fallback.
            return Integer.parseInt(PROPERTIES.getProperty(key, Integer.toString(fallback)));
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    // Splits on '|', strips control characters and mass mentions, and caps each message at 256 characters.
    private static String[] readMessages(String raw) {
        // Pieces are trimmed and empty ones dropped before cleaning. For example, " Hi | |@here go
        // " gives "Hi" and "here go".
        String[] messages = Arrays.stream(raw.split("\\|"))
                .map(String::trim)
                .filter(value -> !value.isEmpty())
                .map(value -> value.replaceAll("[\\r\\n\\p{Cntrl}]", "")
                        .replace("@everyone", "everyone")
                        .replace("@here", "here"))
                .map(value -> value.substring(0, Math.min(256, value.length())))
                .toArray(String[]::new);
        // When nothing survives, as with an empty value or "| |", a single default message is
        // used, so the array is never empty.
        return messages.length == 0 ? new String[]{"Can someone sleep?"} : messages;
    }

    /**
     * Checks only the four Psychosis keys against what the file itself contained and builds lines
     * for the absent ones. A file missing only the messages key gets just "psychosisMessages=…"
     * appended.
     */
    private static void appendMissingPsychosisSettings(Path path, Properties loaded) {
        StringBuilder additions = new StringBuilder();
        if (!loaded.containsKey(PSYCHOSIS_ENABLED)) {
            // The section heading is written only when the enable key is missing, so a file
            // lacking only the other keys gets them without the heading.
            additions.append("""
                    # Curse of Psychosis
                    """).append(PSYCHOSIS_ENABLED).append("=true\n");
        }
        if (!loaded.containsKey(PSYCHOSIS_MIN_MINUTES)) {
            additions.append(PSYCHOSIS_MIN_MINUTES).append("=3\n");
        }
        if (!loaded.containsKey(PSYCHOSIS_MAX_MINUTES)) {
            additions.append(PSYCHOSIS_MAX_MINUTES).append("=300\n");
        }
        if (!loaded.containsKey(PSYCHOSIS_MESSAGES)) {
            additions.append(PSYCHOSIS_MESSAGES).append("=Can someone sleep?|On my way|Where are you?\n");
        }
        // When all four keys are present, the file is not touched.
        if (additions.isEmpty()) {
            return;
        }
        // Appends as UTF-8 text, not through Properties.store, so the existing file stays as it
        // is. The leading newline keeps the first added key off a last line that has none.
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8, StandardOpenOption.APPEND)) {
            writer.write("\n" + additions);
        } catch (Exception exception) {
            CursesRevampedFabric.LOGGER.warn("Failed to add new Psychosis settings to the Additional config.", exception);
        }
    }
}
