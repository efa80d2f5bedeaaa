/*
 * Tests, on a booted host with two connected players, how the add-on's damage curses and the
 * weapon boon change the damage dealt or taken. Each test boots a fresh host in a temporary
 * directory and equips cursed or boon-carrying gear through Play. It then causes a hit and checks
 * health, fire ticks or the discovery status that a console command prints. The tests treat health
 * as starting at 20, so the damage taken is read as 20 minus the health left.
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

/** A10: damage curses, Mercy and the weapon boon. */
class DamageCursesTest {
    @TempDir
    Path dir;
    private Host host;
    private ServerPlayer steve;
    private ServerPlayer alex;

    @BeforeEach
    void start() {
        host = Host.boot(dir);
        steve = host.connect("Steve");
        alex = host.connect("Alex");
    }

    @Test
    void fireCurseRaisesFireDamageIgnitesAndReveals() {
        steve.setItemSlot(EquipmentSlot.CHEST, Play.enchanted(host.server(), Items.DIAMOND_CHESTPLATE, Play.curse("fire_curse"), 4));
        // Five fire damage raised by 60% is 8, which leaves 12 of the 20 health.
        steve.hurt(steve.damageSources().onFire(), 5.0F);
        // Four levels of 15% each.
        assertEquals(12.0F, steve.getHealth(), 1e-5);
        // Health is reset before each one-point burn so repeated hits never kill, and the loop
        // stops at the first hit whose ignite chance sets Steve alight, or after 200 tries.
        for (int i = 0; i < 200 && steve.getRemainingFireTicks() == 0; i++) {
            steve.setHealth(20.0F);
            steve.hurt(steve.damageSources().onFire(), 1.0F);
        }
        assertEquals(80, steve.getRemainingFireTicks());
        // Taking fire damage under the curse counts the curse as revealed but not researched, so
        // one of the 26 curses is revealed and none is researched.
        assertEquals("Steve: researched 0/26, revealed 1/26.", host.console("cursesrevamped discovery status Steve").get(0));
    }

    @Test
    void vulnerabilityRaisesEveryDamageButFireCurseOnlyFire() {
        steve.setItemSlot(EquipmentSlot.CHEST, Play.enchanted(host.server(), Items.DIAMOND_CHESTPLATE, Play.curse("fire_curse"), 4));
        steve.setItemSlot(EquipmentSlot.HEAD, Play.enchanted(host.server(), Items.DIAMOND_HELMET, Play.curse("vulnerability_curse"), 4));
        // Fall damage of 10 leaving 8 health means 12 was taken, a 20% rise that comes from the
        // vulnerability helmet alone; if the fire curse's 60% also applied, less health would be
        // left.
        steve.hurt(steve.damageSources().fall(), 10.0F);
        assertEquals(8.0F, steve.getHealth(), 1e-5);
    }

    @Test
    void projectilesCurseRaisesArrowDamage() {
        alex.setItemSlot(EquipmentSlot.CHEST, Play.enchanted(host.server(), Items.DIAMOND_CHESTPLATE, Play.curse("projectiles_curse"), 2));
        // Alex stands three blocks along z, in the path of Steve's shot, so a single tick is
        // enough for the arrow to reach him.
        alex.setPos(0, 0, 3);
        ItemStack bow = new ItemStack(Items.BOW);
        ((net.minecraft.world.item.BowItem) Items.BOW).releaseUsing(bow, steve.level(), steve, 0);
        host.tick();
        // A full-draw arrow deals 6 or 7 (twice its speed, rounded up); two levels add 30%.
        float taken = 20.0F - alex.getHealth();
        // Thirty percent more than 6 is 7.8 and thirty percent more than 7 is 9.1, so the loss
        // must match one of the two.
        assertTrue(Math.abs(taken - 7.8F) < 1e-4 || Math.abs(taken - 9.1F) < 1e-4, "took " + taken);
    }

    @Test
    void mercyLeavesAKillingBlowsTargetAtOneHealthOnly() {
        steve.setItemSlot(EquipmentSlot.MAINHAND, Play.enchanted(host.server(), Items.DIAMOND_SWORD, Play.curse("mercy_curse"), 3));
        boolean spared = false;
        // Sparing is a chance, so the loop repeats the killing blow up to 100 times until Alex is
        // left at exactly 1 health.
        for (int i = 0; i < 100 && !spared; i++) {
            alex.setHealth(20.0F);
            steve.attack(alex);
            // A hit that does not kill is not changed: the diamond sword takes 8 of 20, leaving
            // 12.
            assertEquals(12.0F, alex.getHealth());
            alex.setHealth(5.0F);
            steve.attack(alex);
            spared = alex.getHealth() == 1.0F;
        }
        assertTrue(spared);
    }

    @Test
    void aWeaponBoonAddsItsDamage() {
        // A boon of 2 on a sword that deals 8 should take 10 of Alex's 20 health.
        steve.setItemSlot(EquipmentSlot.MAINHAND, Play.withBoon(new ItemStack(Items.DIAMOND_SWORD), "weapon", 2.0));
        steve.attack(alex);
        assertEquals(10.0F, alex.getHealth());
    }
}
