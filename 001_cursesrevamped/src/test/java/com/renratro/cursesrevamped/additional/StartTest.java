/*
 * Boots a Host in a fresh JUnit temporary directory for each test and checks how the add-on
 * starts, through its config file and the discovery commands. The first test reads the defaults it
 * writes, then runs research and status from the console. The second seeds an older file and
 * checks that its value survives while the psychosis keys are added. The third shows that a
 * non-operator's run changes nothing until the player is made operator.
 */
package com.renratro.cursesrevamped.additional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import standin.host.Host;

/** A1, A2: the add-on starts with the base, writes and reads its config, and brings its curses and commands. */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void writesItsConfigAndHandsAllTwentySixCursesToTheBase() throws IOException {
        Host host = Host.boot(dir);
        host.connect("Steve");
        String config = Files.readString(dir.resolve("config/cursesrevamped-additional.properties"));
        assertTrue(config.contains("enableOminousOfferings=true"));
        assertTrue(config.contains("psychosisMaxMinutes=300"));

        // One named target means one player, and one changed; status then counts 26 curses in both
        // masks, so the discovery commands cover all of the add-on's curses.
        assertEquals(List.of("Researched all curses for 1 player(s). Changed 1."), host.console("cursesrevamped discovery research all Steve"));
        assertEquals(List.of("Steve: researched 26/26, revealed 26/26."), host.console("cursesrevamped discovery status Steve"));
    }

    @Test
    void anOlderConfigKeepsItsValuesAndGetsThePsychosisSettings() throws IOException {
        Path config = dir.resolve("config/cursesrevamped-additional.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "enableOminousOfferings=false\n");
        Host.boot(dir);
        String text = Files.readString(config);
        assertTrue(text.startsWith("enableOminousOfferings=false\n"));
        assertTrue(text.contains("psychosisEnabled=true"));
        assertTrue(text.contains("psychosisMessages="));
    }

    @Test
    void theCommandsAreForOperatorsOnly() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        // Steve is not an operator yet, so this run leaves him at 0/26.
        host.run(steve, "cursesrevamped discovery research all");
        assertEquals("Steve: researched 0/26, revealed 0/26.", host.console("cursesrevamped discovery status Steve").get(0));
        host.server().op(steve.getGameProfile());
        // Unlearn keeps research at zero while reveal fills all 26 names, so the two masks change
        // apart from each other.
        host.run(steve, "cursesrevamped discovery unlearn all");
        host.run(steve, "cursesrevamped discovery reveal all");
        assertEquals("Steve: researched 0/26, revealed 26/26.", host.console("cursesrevamped discovery status Steve").get(0));
    }
}
