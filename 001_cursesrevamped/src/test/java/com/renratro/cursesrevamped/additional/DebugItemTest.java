/*
 * Checks that the debug item command, run by a player with operator status who holds a sword
 * carrying one add-on curse, reports that curse in chat both as an enchantment line and as the
 * add-on's own line.
 */
package com.renratro.cursesrevamped.additional;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;
import standin.host.Host;

/** B3 with the add-on: the debug report carries the add-on's line for each curse on the stack. */
class DebugItemTest {
    @TempDir
    Path dir;

    @Test
    void reportsTheAddOnCursesOfTheHeldStack() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        host.server().op(steve.getGameProfile());
        steve.setItemSlot(EquipmentSlot.MAINHAND, Play.cursed(host.server(), Items.DIAMOND_SWORD, "backlash_curse"));
        host.run(steve, "cursesrevamped debug item");
        List<String> lines = Play.text(steve.chatMessages());
        assertTrue(lines.contains("Enchant: cursesrevamped_additional:backlash_curse 1 [hidden]"), lines.toString());
        // Only the prefix of the add-on's line is matched, so the values that follow direct=1 may
        // change without failing the test.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("Additional curse: cursesrevamped_additional:backlash_curse direct=1")), lines.toString());
    }
}
