/*
 * Two players stand 3 blocks apart on the x axis. Each test gives the attacker a sword, then
 * checks the attacker's own health or velocity after attacking.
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
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import standin.host.Host;

/** A5 Backlash and A6 Pulling (melee), with Curse of Curses standing in for Pulling. */
class CombatTest {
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
        alex.setPos(3, 0, 0);
    }

    @Test
    void backlashSometimesSendsTheDamageDealtBackToTheAttacker() {
        steve.setItemSlot(EquipmentSlot.MAINHAND, Play.enchanted(host.server(), Items.DIAMOND_SWORD, Play.curse("backlash_curse"), 3));
        // Attacks repeat until the attacker's health first drops, at most 200 times. Resetting the
        // target's health each round keeps it alive.
        for (int i = 0; i < 200 && steve.getHealth() == 20.0F; i++) {
            alex.setHealth(20.0F);
            steve.attack(alex);
        }
        // A diamond sword hits for 8; Backlash reflects all of it.
        assertEquals(12.0F, steve.getHealth());
    }

    @Test
    void aPlainSwordNeverHurtsTheAttacker() {
        steve.setItemSlot(EquipmentSlot.MAINHAND, new net.minecraft.world.item.ItemStack(Items.DIAMOND_SWORD));
        for (int i = 0; i < 100; i++) {
            alex.setHealth(20.0F);
            steve.attack(alex);
        }
        // Across 100 attacks, a plain sword leaves the attacker's health and velocity unchanged.
        assertEquals(20.0F, steve.getHealth());
        assertEquals(0.0, steve.getDeltaMovement().length());
    }

    @Test
    void pullingYanksTheAttackerTowardTheTarget() {
        steve.setItemSlot(EquipmentSlot.MAINHAND, Play.cursed(host.server(), Items.DIAMOND_SWORD, "pulling_curse"));
        steve.attack(alex);
        Vec3 motion = steve.getDeltaMovement();
        // Alex stands at positive x, so a positive x velocity moves the attacker toward the
        // target.
        assertEquals(1.15, motion.x, 1e-9);
        assertEquals(0.18, motion.y, 1e-9);
    }

    @Test
    void curseOfCursesStandsInForPulling() {
        steve.setItemSlot(EquipmentSlot.MAINHAND, Play.cursed(host.server(), Items.DIAMOND_SWORD, "curses_curse"));
        steve.attack(alex);
        // Only the direction and rough size are checked, not Pulling's exact motion.
        assertTrue(steve.getDeltaMovement().x > 1.0);
    }
}
