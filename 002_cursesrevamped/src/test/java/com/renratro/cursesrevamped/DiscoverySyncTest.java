/*
 * Boots a Host, changes discovery for a player, stops the host and boots again on the same
 * directory. It then checks that the masks persist and reach the rejoining client. It also covers
 * Fabric clearing the client copy on disconnect, and the merging of masks stored under the older
 * add-on's saved-data id.
 */
package com.renratro.cursesrevamped;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.enchantment.Enchantments;
import standin.host.Host;

/** B4: discoveries reach the joining client, are kept with the world, and older data is merged. */
class DiscoverySyncTest {
    @TempDir
    Path dir;

    @Test
    void aJoiningClientGetsTheMasksSavedWithTheWorld() {
        Host host = Host.boot(dir);
        host.connect("Steve");
        host.console("cursesrevamped discovery research all Steve");
        // Stopping saves the world, so the next boot on the same directory reads the masks.
        host.stop();

        host = Host.boot(dir);
        host.connect("Steve");
        assertTrue(Game.clientDiscovered(Enchantments.BINDING_CURSE));
        assertEquals(List.of("Steve: researched 2/2, revealed 2/2."), host.console("cursesrevamped discovery status Steve"));
    }

    @Test
    void fabricClearsTheClientMasksOnDisconnect() {
        // Only Fabric clears the client copy on disconnect, so the test is skipped on other
        // loaders.
        assumeTrue(Game.fabric());
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        host.console("cursesrevamped discovery research all Steve");
        host.disconnect(steve);
        assertFalse(Game.clientRevealed(Enchantments.BINDING_CURSE));
    }

    @Test
    void theOlderAddOnDataIsMergedIn() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        // 0b10 sets one discovered bit and 0b11 sets two revealed bits, matching 1/2 and 2/2
        // below; Binding being discovered and Vanishing not shows that the higher bit is
        // Binding's.
        Game.storeLegacyMasks(host.server(), steve, 0b10, 0b11);
        host.stop();

        host = Host.boot(dir);
        host.connect("Steve");
        assertEquals(List.of("Steve: researched 1/2, revealed 2/2."), host.console("cursesrevamped discovery status Steve"));
        assertTrue(Game.clientDiscovered(Enchantments.BINDING_CURSE));
        assertFalse(Game.clientDiscovered(Enchantments.VANISHING_CURSE));

        // Once merged, the older data no longer brings unlearned curses back.
        host.console("cursesrevamped discovery unlearn all Steve");
        assertEquals(List.of("Steve: researched 0/2, revealed 0/2."), host.console("cursesrevamped discovery status Steve"));
    }
}
