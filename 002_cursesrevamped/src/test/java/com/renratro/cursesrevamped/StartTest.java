/*
 * Boots a Host on a temporary directory to check the base part's config file. It covers the
 * defaults written on first start and an edited value read on the next start. On Fabric it also
 * checks how an older file gains the creative setting.
 */
package com.renratro.cursesrevamped;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Host;

/** B1: the loader starts the part, which writes its config on first start and reads it on the next. */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void firstStartWritesDefaultsAndTheNextStartReadsThem() throws IOException {
        // Stopping after the first boot leaves the written file for Properties to parse.
        Host.boot(dir).stop();
        Path file = dir.resolve("config/cursesrevamped.properties");
        Properties written = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            written.load(reader);
        }
        assertEquals("false", written.getProperty("debugActionBarMessages"));
        assertEquals("0.15", written.getProperty("normalCursedBoonChance"));
        assertEquals("0.35", written.getProperty("ominousCursedBoonChance"));
        assertEquals("0.10", written.getProperty("lootCursedBoonChance"));
        // NeoForge writes no creativeDiscoveryBypass key, so the property is null there.
        assertEquals(Game.fabric() ? "false" : null, written.getProperty("creativeDiscoveryBypass"));

        // Only that value is edited in place; the second boot must pick it up.
        Files.writeString(file, Files.readString(file).replace("debugActionBarMessages=false", "debugActionBarMessages=true"));
        Host.boot(dir);
        assertTrue(Game.debugActionBarMessages());
    }

    @Test
    void fabricAppendsTheCreativeSettingToAnOlderFile() throws IOException {
        assumeTrue(Game.fabric());
        Path file = dir.resolve("config/cursesrevamped.properties");
        Files.createDirectories(file.getParent());
        // The older file ends without a newline; the boot adds one before appending the key, so
        // the old line stays whole.
        Files.writeString(file, "debugActionBarMessages=true");
        Host.boot(dir);
        String text = Files.readString(file);
        assertTrue(text.startsWith("debugActionBarMessages=true\n"), text);
        assertTrue(text.endsWith("creativeDiscoveryBypass=false\n"), text);
        assertTrue(Game.debugActionBarMessages());

        // A file that sets the key with other separators keeps it as written.
        Files.writeString(file, "creativeDiscoveryBypass = true\n");
        Host.boot(dir);
        // The key already exists, despite its spacing, so nothing is appended and the text stays
        // as written.
        assertEquals("creativeDiscoveryBypass = true\n", Files.readString(file));
    }
}
