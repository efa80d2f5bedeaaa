/*
 * Tests the add-on's durability curses by damaging an equipped item and measuring how far its
 * damage value moves. The hit helper records the damage value, calls hurtAndBreak with a break
 * callback that does nothing and returns the difference. A result of zero means the loss was
 * cancelled, and a result larger than the amount asked for means extra wear. Each test boots a
 * fresh host with one player and equips the stack before hitting it.
 */
package com.renratro.cursesrevamped.additional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import standin.host.Host;

/** A3: the add-on's durability chain, in place of the base's. */
class DurabilityTest {
    @TempDir
    Path dir;
    private Host host;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        host = Host.boot(dir);
        steve = host.connect("Steve");
    }

    private int hit(ItemStack stack, int amount) {
        int before = stack.getDamageValue();
        stack.hurtAndBreak(amount, steve.serverLevel(), steve, item -> { });
        return stack.getDamageValue() - before;
    }

    @Test
    void fragilityAddsDurabilityLoss() {
        ItemStack sword = Play.enchanted(host.server(), Items.DIAMOND_SWORD, Play.curse("fragility_curse"), 3);
        steve.setItemSlot(EquipmentSlot.MAINHAND, sword);
        int most = 0;
        // Each of twenty single-point hits must lose between 1 and 31 points, and at least one of
        // them must lose more than 1, so the extra loss has to show up within the twenty.
        for (int i = 0; i < 20; i++) {
            int lost = hit(sword, 1);
            assertTrue(lost >= 1 && lost <= 31);
            most = Math.max(most, lost);
        }
        assertTrue(most > 1);
    }

    @Test
    void bindingReducesTheLossOnceWithBothPartsInstalled() {
        // A 20% cut of a 10-point hit gives 8; if the cut were applied twice, the result would be
        // lower than 8.
        ItemStack chestplate = Play.enchanted(host.server(), Items.DIAMOND_CHESTPLATE, Enchantments.BINDING_CURSE, 1);
        steve.setItemSlot(EquipmentSlot.CHEST, chestplate);
        // Armour 8, toughness 2 and one enchantment level: 20%, applied once.
        assertEquals(8, hit(chestplate, 10));
    }

    @Test
    void hungerTurnsTheLossIntoFood() {
        ItemStack sword = Play.cursed(host.server(), Items.DIAMOND_SWORD, "hunger_curse");
        steve.setItemSlot(EquipmentSlot.MAINHAND, sword);
        // The three points of wear are taken from food instead, so the sword's damage value does
        // not move and the food level ends at 14.
        assertEquals(0, hit(sword, 3));
        assertEquals(14, steve.getFoodData().getFoodLevel());
    }

    @Test
    void echoesSometimesRepeatsTheLoss() {
        ItemStack sword = Play.cursed(host.server(), Items.DIAMOND_SWORD, "echoes_curse");
        steve.setItemSlot(EquipmentSlot.MAINHAND, sword);
        boolean echoed = false;
        // Up to 100 single-point hits, stopping at the first that costs 2 points, which is the
        // repeated loss.
        for (int i = 0; i < 100 && !echoed; i++) {
            echoed = hit(sword, 1) == 2;
        }
        assertTrue(echoed);
    }

    @Test
    void vanishingDestroysAWornOutItem() {
        ItemStack sword = Play.enchanted(host.server(), Items.DIAMOND_SWORD, Enchantments.VANISHING_CURSE, 1);
        steve.setItemSlot(EquipmentSlot.MAINHAND, sword);
        // Two points short of breaking, a one-point hit leaves the sword one point from breaking,
        // and at that wear the vanishing roll is already 100%.
        sword.setDamageValue(sword.getMaxDamage() - 2);
        hit(sword, 1);
        assertTrue(sword.isEmpty());
        assertEquals("Vanishing roll 100%: the curse consumes your item.", Play.text(steve.actionBarMessages()).get(0));
    }

    @Test
    void curseOfCursesStandsInForHunger() {
        ItemStack sword = Play.cursed(host.server(), Items.DIAMOND_SWORD, "curses_curse");
        steve.setItemSlot(EquipmentSlot.MAINHAND, sword);
        // Like Hunger, the curse leaves the sword's wear unchanged and lowers the food level below
        // the full 20.
        assertEquals(0, hit(sword, 1));
        assertTrue(steve.getFoodData().getFoodLevel() < 20);
    }
}
