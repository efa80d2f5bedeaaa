/*
 * Boots a Host, makes a player an operator holding a level-1 Binding chestplate, runs the debug
 * item command and compares the player's chat lines. The first test follows the tag on the
 * enchantment line from hidden to researched, and checks the output for an empty hand. The second
 * checks how creative mode affects that tag on each loader, rebooting on Fabric with the bypass
 * turned on.
 */
package com.renratro.cursesrevamped;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import standin.host.Host;

/** B3: the debug command reports the held stack. */
class DebugCommandTest {
    @TempDir
    Path dir;

    private ServerPlayer operatorHoldingBinding(Host host) {
        ServerPlayer steve = host.connect("Steve");
        host.server().op(steve.getGameProfile());
        steve.setItemSlot(EquipmentSlot.MAINHAND, Game.enchanted(host.server(), Items.DIAMOND_CHESTPLATE, Enchantments.BINDING_CURSE, 1));
        return steve;
    }

    @Test
    void reportsTheHeldStacksCursesDiscoveryAndBoon() {
        Host host = Host.boot(dir);
        ServerPlayer steve = operatorHoldingBinding(host);

        host.run(steve, "cursesrevamped debug item");
        host.console("cursesrevamped discovery research all Steve");
        host.run(steve, "cursesrevamped debug item");
        steve.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        host.run(steve, "cursesrevamped debug item");

        // Each run writes a header and then the item, enchantment and boon lines, or only the item
        // line when the hand is empty.
        assertEquals(List.of(
                "Curses Revamped debug: held item", "Item: Diamond Chestplate", "Enchant: minecraft:binding_curse 1 [hidden]", "Boon: none",
                "Curses Revamped debug: held item", "Item: Diamond Chestplate", "Enchant: minecraft:binding_curse 1 [researched]", "Boon: none",
                "Curses Revamped debug: held item", "Item: empty"), Game.text(steve.chatMessages()));
    }

    @Test
    void creativePlayersSeeCursesAsResearchedOnlyWhereTheLoaderAllowsIt() throws IOException {
        // Only Fabric reads creativeDiscoveryBypass, so only there is the file written before
        // boot.
        if (Game.fabric()) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/cursesrevamped.properties"), "creativeDiscoveryBypass=false\n");
        }
        Host host = Host.boot(dir);
        ServerPlayer steve = operatorHoldingBinding(host);
        steve.setCreative(true);

        // Index 2 of the chat list is the enchantment line, after the header and the item line.
        host.run(steve, "cursesrevamped debug item");
        // Fabric asks its config, which is off here; NeoForge lets creative players bypass always.
        assertEquals("Enchant: minecraft:binding_curse 1 [" + (Game.fabric() ? "hidden" : "researched") + "]", Game.text(steve.chatMessages()).get(2));

        if (Game.fabric()) {
            Files.writeString(dir.resolve("config/cursesrevamped.properties"), "creativeDiscoveryBypass=true\n");
            // The fresh boot rereads the file with the bypass on, and a newly connected player
            // again has the enchantment line at index 2.
            host = Host.boot(dir);
            steve = operatorHoldingBinding(host);
            steve.setCreative(true);
            host.run(steve, "cursesrevamped debug item");
            assertEquals("Enchant: minecraft:binding_curse 1 [researched]", Game.text(steve.chatMessages()).get(2));
        }
    }
}
