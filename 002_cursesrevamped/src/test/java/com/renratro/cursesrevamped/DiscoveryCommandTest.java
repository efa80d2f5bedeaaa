/*
 * Boots a Host, connects players and runs the discovery commands from the console or as a player.
 * It checks the reply lines, the server's masks through Game.discovered, and the client copy
 * through clientDiscovered and clientRevealed. The tests cover the counts and client sync, the
 * form without a target and its failure from the console, and refusal for non-operators.
 */
package com.renratro.cursesrevamped;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.enchantment.Enchantments;
import standin.host.Host;

/** B2: the discovery commands, for operators only. */
class DiscoveryCommandTest {
    @TempDir
    Path dir;

    @Test
    void operatorCommandsChangeTheMasksAnswerWithCountsAndSyncTheClient() {
        Host host = Host.boot(dir);
        host.connect("Steve");
        host.connect("Alex");

        assertEquals(List.of("Researched all curses for 1 player(s). Changed 1."), host.console("cursesrevamped discovery research all Steve"));
        assertTrue(Game.clientDiscovered(Enchantments.BINDING_CURSE));
        // The base part alone counts two curses in each mask.
        assertEquals(List.of("Steve: researched 2/2, revealed 2/2."), host.console("cursesrevamped discovery status Steve"));
        // Changed counts the players whose masks actually moved; a second research finds nothing
        // new, so it is 0.
        assertEquals(List.of("Researched all curses for 1 player(s). Changed 0."), host.console("cursesrevamped discovery research all Steve"));

        // @a selects both players, but Alex had nothing to clear, so only one changed.
        assertEquals(List.of("Unlearned all curses for 2 player(s). Changed 1."), host.console("cursesrevamped discovery unlearn all @a"));
        // Unlearn clears the revealed mask as well, and the client sees the change.
        assertFalse(Game.clientRevealed(Enchantments.VANISHING_CURSE));

        // Revealing leaves the researched mask as it was.
        assertEquals(List.of("Revealed all curse names for 1 player(s). Changed 1."), host.console("cursesrevamped discovery reveal all Steve"));
        assertEquals(List.of("Steve: researched 0/2, revealed 2/2.", "Alex: researched 0/2, revealed 0/2."),
                host.console("cursesrevamped discovery status @a"));
        assertTrue(Game.clientRevealed(Enchantments.VANISHING_CURSE));
        assertFalse(Game.clientDiscovered(Enchantments.VANISHING_CURSE));
    }

    @Test
    void theTargetFreeFormActsOnTheRunnerAndFailsFromTheConsole() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        host.server().op(steve.getGameProfile());

        // The console has no player, so the form without a target has no one to act on.
        assertEquals(List.of("A player is required to run this command here"), host.console("cursesrevamped discovery research all"));
        host.run(steve, "cursesrevamped discovery research all");
        assertEquals(List.of("Researched all curses for 1 player(s). Changed 1."), Game.text(steve.chatMessages()));
        assertTrue(Game.discovered(steve, Enchantments.BINDING_CURSE));
        // A curse that holds no discovery slot is never discovered.
        assertFalse(Game.discovered(steve, Enchantments.MENDING));
    }

    @Test
    void onlyOperatorsMayRunThem() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");

        host.run(steve, "cursesrevamped discovery research all");
        // A non-operator gets the same reply as for a command that does not exist, and nothing
        // changes.
        assertEquals(List.of("Unknown or incomplete command"), Game.text(steve.chatMessages()));
        assertFalse(Game.discovered(steve, Enchantments.BINDING_CURSE));
    }
}
