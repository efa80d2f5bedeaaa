/*
 * Checks that a diamond sword with the Vanishing curse can be destroyed by one point of durability
 * loss, and more often the more worn it is. Each test boots a fresh host in the JUnit temp folder
 * and connects a player. It then builds the sword with Game.enchanted, sets its damage and calls
 * hurtAndBreak with an empty break callback. An empty stack afterwards means the curse took the
 * item.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import standin.host.Host;

/** B6: a damageable Vanishing item may be destroyed as it loses durability, more likely the more worn it is. */
class VanishingTest {
    @TempDir
    Path dir;

    /**
     * Builds a new sword for each of the 200 rounds, since a consumed stack stays empty, and
     * counts how many rounds leave the stack empty after one point of damage.
     */
    private static int destroyed(Host host, ServerPlayer player, int damage) {
        int destroyed = 0;
        for (int i = 0; i < 200; i++) {
            ItemStack sword = Game.enchanted(host.server(), Items.DIAMOND_SWORD, Enchantments.VANISHING_CURSE, 1);
            sword.setDamageValue(damage);
            sword.hurtAndBreak(1, player.serverLevel(), player, item -> { });
            destroyed += sword.isEmpty() ? 1 : 0;
        }
        return destroyed;
    }

    @Test
    void aWornOutVanishingItemIsConsumed() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        ItemStack sword = Game.enchanted(host.server(), Items.DIAMOND_SWORD, Enchantments.VANISHING_CURSE, 1);
        // This is 1500 of a diamond sword's 1561 durability points, so the roll is certain, as the
        // asserted action bar message reports.
        sword.setDamageValue(1500);
        sword.hurtAndBreak(1, steve.serverLevel(), steve, item -> { });
        assertTrue(sword.isEmpty());
        assertEquals(List.of("Vanishing roll 100%: the curse consumes your item."), Game.text(steve.actionBarMessages()));
    }

    @Test
    void theChanceGrowsWithWear() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        // 5% when new, 55% at half durability.
        int fresh = destroyed(host, steve, 0);
        int halfWorn = destroyed(host, steve, 781);
        // Over 200 rounds the stated odds give about 10 and 110 destroyed swords, while the check
        // asks only for fewer than 40 and more than 70.
        assertTrue(fresh < 40 && halfWorn > 70 && fresh < halfWorn, fresh + " / " + halfWorn);
    }

    @Test
    void anItemWithoutVanishingOrWithoutLossIsKept() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        ItemStack plain = new ItemStack(Items.DIAMOND_SWORD);
        plain.setDamageValue(1500);
        plain.hurtAndBreak(1, steve.serverLevel(), steve, item -> { });
        ItemStack cursed = Game.enchanted(host.server(), Items.DIAMOND_SWORD, Enchantments.VANISHING_CURSE, 1);
        cursed.setDamageValue(1500);
        // In creative mode hurtAndBreak takes no durability, so the cursed sword has no loss to
        // roll on and must survive.
        steve.setCreative(true);
        cursed.hurtAndBreak(1, steve.serverLevel(), steve, item -> { });
        assertFalse(plain.isEmpty());
        assertFalse(cursed.isEmpty());
    }
}
