/*
 * Loads static settings from cursesrevamped.properties in the Fabric config directory and exposes
 * them through getters. load first seeds the shared Properties with defaults. It then either
 * overlays the existing file, appending the creative bypass key if the file lacks it, or writes
 * the defaults out as a new file. Only after that does it parse the fields, so a read or write
 * failure leaves the default values in effect. The getters return the values from the last load
 * call, or the field initializers if load has not run.
 */
package com.renratro.cursesrevamped.fabric;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class CursesConfig {
    private static final String DEBUG_ACTION_BAR_MESSAGES = "debugActionBarMessages";
    private static final String CREATIVE_DISCOVERY_BYPASS = "creativeDiscoveryBypass";
    private static final String NORMAL_CURSED_BOON_CHANCE = "normalCursedBoonChance";
    private static final String OMINOUS_CURSED_BOON_CHANCE = "ominousCursedBoonChance";
    private static final String LOOT_CURSED_BOON_CHANCE = "lootCursedBoonChance";

    /**
     * Holds the seeded defaults plus whatever the file set. Each load resets the five keys to
     * their defaults before reading.
     */
    private static final Properties PROPERTIES = new Properties();

    /**
     * These initial values equal the strings seeded in load and the readDouble fallbacks, so they
     * hold until load runs.
     */
    private static boolean debugActionBarMessages;
    private static boolean creativeDiscoveryBypass = false;
    private static double normalCursedBoonChance = 0.15;
    private static double ominousCursedBoonChance = 0.35;
    private static double lootCursedBoonChance = 0.10;

    private CursesConfig() {
    }

    public static void load() {
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve("cursesrevamped.properties");
        // Defaults are set before reading, so any key the file omits keeps its default after
        // PROPERTIES.load overlays the file's entries.
        PROPERTIES.setProperty(DEBUG_ACTION_BAR_MESSAGES, "false");
        PROPERTIES.setProperty(CREATIVE_DISCOVERY_BYPASS, "false");
        PROPERTIES.setProperty(NORMAL_CURSED_BOON_CHANCE, "0.15");
        PROPERTIES.setProperty(OMINOUS_CURSED_BOON_CHANCE, "0.35");
        PROPERTIES.setProperty(LOOT_CURSED_BOON_CHANCE, "0.10");

        if (Files.exists(configPath)) {
            try (Reader reader = Files.newBufferedReader(configPath)) {
                PROPERTIES.load(reader);
                // Runs only after the file loaded without error, so a file that failed to read is
                // never appended to.
                appendMissingCreativeSetting(configPath);
            } catch (IOException exception) {
                CursesRevampedFabric.LOGGER.warn("Failed to read Curses Revamped config. Using defaults.", exception);
            }
        } else {
            try {
                Files.createDirectories(configPath.getParent());
                // The new file stores all five seeded defaults, creative key included, so it needs
                // no append.
                try (Writer writer = Files.newBufferedWriter(configPath)) {
                    PROPERTIES.store(writer, "Curses Revamped hidden/server-side config\n"
                            + "Base: Vanishing/Binding and creative discovery behavior.\n"
                            + "Shared: cursed boon defaults used by addon systems.\n"
                            + "Additional: Ominous Offering settings live in cursesrevamped-additional.properties.\n"
                            + "These options are intentionally not exposed through Mod Menu.");
                }
            } catch (IOException exception) {
                CursesRevampedFabric.LOGGER.warn("Failed to create Curses Revamped config. Using defaults.", exception);
            }
        }

        // The values are parsed from PROPERTIES rather than the file, so defaults apply when the
        // file was unreadable or lacks a key. parseBoolean gives true only for "true" in any case;
        // anything else gives false.
        debugActionBarMessages = Boolean.parseBoolean(PROPERTIES.getProperty(DEBUG_ACTION_BAR_MESSAGES, "false"));
        creativeDiscoveryBypass = Boolean.parseBoolean(PROPERTIES.getProperty(CREATIVE_DISCOVERY_BYPASS, "false"));
        normalCursedBoonChance = readDouble(NORMAL_CURSED_BOON_CHANCE, 0.15);
        ominousCursedBoonChance = readDouble(OMINOUS_CURSED_BOON_CHANCE, 0.35);
        lootCursedBoonChance = readDouble(LOOT_CURSED_BOON_CHANCE, 0.10);
    }

    public static boolean debugActionBarMessages() {
        return debugActionBarMessages;
    }

    public static boolean creativeDiscoveryBypass() {
        return creativeDiscoveryBypass;
    }

    private static void appendMissingCreativeSetting(Path configPath) {
        try (Reader reader = Files.newBufferedReader(configPath)) {
            // The file is read as properties, so the key counts with any separator. A read error
            // skips the append rather than risk writing twice.
            Properties fileProperties = new Properties();
            fileProperties.load(reader);
            if (fileProperties.containsKey(CREATIVE_DISCOVERY_BYPASS)) {
                return;
            }
        } catch (IOException exception) {
            CursesRevampedFabric.LOGGER.warn("Failed to inspect the Curses Revamped config.", exception);
            return;
        }

        // Appending leaves the user's existing lines and comments untouched. The leading newline
        // keeps the new comment off a last line that has no line ending.
        try (Writer writer = Files.newBufferedWriter(configPath, StandardOpenOption.APPEND)) {
            writer.write("\n# Base: set true if Creative players should always see real curse details. Keep false for discovery and unlearn testing in Creative.\n"
                    + CREATIVE_DISCOVERY_BYPASS + "=false\n");
        } catch (IOException exception) {
            CursesRevampedFabric.LOGGER.warn("Failed to add creative discovery setting to the Curses Revamped config.", exception);
        }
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

    private static double readDouble(String key, double fallback) {
        try {
            // A value such as "abc" throws NumberFormatException and falls back, for example to
            // 0.15 for the normal chance.
            return Double.parseDouble(PROPERTIES.getProperty(key, Double.toString(fallback)));
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }
}
