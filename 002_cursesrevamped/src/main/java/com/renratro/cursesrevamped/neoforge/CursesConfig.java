/*
 * Reads the mod's settings from cursesrevamped.properties in the loader's config directory into
 * static fields, and writes a file of defaults when none exists. Until load is called, the getters
 * return the field initial values. A failed read or write is logged and leaves the defaults in
 * place, while unparseable numbers fall back to defaults silently.
 */
package com.renratro.cursesrevamped.neoforge;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

public final class CursesConfig {
    private static final String DEBUG_ACTION_BAR_MESSAGES = "debugActionBarMessages";
    private static final String NORMAL_CURSED_BOON_CHANCE = "normalCursedBoonChance";
    private static final String OMINOUS_CURSED_BOON_CHANCE = "ominousCursedBoonChance";
    private static final String LOOT_CURSED_BOON_CHANCE = "lootCursedBoonChance";
    private static final Properties PROPERTIES = new Properties();
    private static boolean debugActionBarMessages;
    private static double normalCursedBoonChance = 0.15D;
    private static double ominousCursedBoonChance = 0.35D;
    private static double lootCursedBoonChance = 0.10D;

    private CursesConfig() {
    }

    public static void load() {
        Path configPath = FMLPaths.CONFIGDIR.get().resolve("cursesrevamped.properties");
        // Defaults go into the shared Properties first, so keys absent from the file keep them and
        // a newly written file lists all four.
        PROPERTIES.setProperty(DEBUG_ACTION_BAR_MESSAGES, "false");
        PROPERTIES.setProperty(NORMAL_CURSED_BOON_CHANCE, "0.15");
        PROPERTIES.setProperty(OMINOUS_CURSED_BOON_CHANCE, "0.35");
        PROPERTIES.setProperty(LOOT_CURSED_BOON_CHANCE, "0.10");

        if (Files.exists(configPath)) {
            try (Reader reader = Files.newBufferedReader(configPath)) {
                PROPERTIES.load(reader);
            } catch (IOException exception) {
                CursesRevampedNeoForge.LOGGER.warn("Failed to read Curses Revamped config. Using defaults.", exception);
            }
        } else {
            // Creates the config directory if needed, then stores the defaults with a header
            // comment; a failure only logs and keeps the defaults.
            try {
                Files.createDirectories(configPath.getParent());
                try (Writer writer = Files.newBufferedWriter(configPath)) {
                    PROPERTIES.store(writer, """
                            Curses Revamped hidden/server-side config
                            Base: Vanishing/Binding and optional debug action-bar messages.
                            Shared: cursed boon defaults used by addon systems.
                            These options are intentionally not exposed through Mod Menu.""");
                }
            } catch (IOException exception) {
                CursesRevampedNeoForge.LOGGER.warn("Failed to create Curses Revamped config. Using defaults.", exception);
            }
        }

        // Boolean.parseBoolean gives true only for "true" ignoring case; any other text turns
        // debug messages off.
        debugActionBarMessages = Boolean.parseBoolean(PROPERTIES.getProperty(DEBUG_ACTION_BAR_MESSAGES, "false"));
        normalCursedBoonChance = readDouble(NORMAL_CURSED_BOON_CHANCE, 0.15D);
        ominousCursedBoonChance = readDouble(OMINOUS_CURSED_BOON_CHANCE, 0.35D);
        lootCursedBoonChance = readDouble(LOOT_CURSED_BOON_CHANCE, 0.10D);
    }

    public static boolean debugActionBarMessages() {
        return debugActionBarMessages;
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
     * Parses a chance from the loaded properties. Text that is not a number, such as "abc",
     * returns the fallback instead of throwing, and a readable value like "0.25" is used as given.
     */
    private static double readDouble(String key, double fallback) {
        try {
            return Double.parseDouble(PROPERTIES.getProperty(key, Double.toString(fallback)));
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }
}
