/*
 * Each test boots a fresh host with one player and equips a cursed piece. It then compares a
 * movement, damage or slot result against the uncursed case or against a later attempt.
 */
package com.renratro.cursesrevamped.additional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

/** A8 Dead Wings, A9 Concrete Legs and No Jumping, A18 Binding holds worn armour. */
class BodyCursesTest {
    @TempDir
    Path dir;
    private Host host;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        host = Host.boot(dir);
        steve = host.connect("Steve");
    }

    @Test
    void deadWingsShutsDownCursedElytraFlightForAWhile() {
        steve.setItemSlot(EquipmentSlot.CHEST, Play.cursed(host.server(), Items.ELYTRA, "dead_wings_curse"));
        steve.startFallFlying();
        int ticks = 0;
        // Ticks until flight stops, capped at 20000 ticks so a failure ends the loop instead of
        // hanging.
        while (steve.isFallFlying() && ticks < 20000) {
            host.tick();
            ticks++;
        }
        assertFalse(steve.isFallFlying());
        // A new attempt right afterwards is refused, which shows the wings stay shut for a time.
        steve.startFallFlying();
        host.tick();
        assertFalse(steve.isFallFlying());
    }

    @Test
    void concreteLegsAddsFallDistanceAndDamage() {
        steve.causeFallDamage(10.0F, 1.0F, steve.damageSources().fall());
        // Uncursed baseline: vanilla subtracts 3 safe blocks, so a 10-block fall at multiplier 1
        // costs 7, leaving 13.
        assertEquals(13.0F, steve.getHealth());
        // Health is reset so the second fall is measured from 20, and 20 - 12 leaves 8.
        steve.setHealth(20.0F);
        steve.setItemSlot(EquipmentSlot.LEGS, Play.cursed(host.server(), Items.DIAMOND_LEGGINGS, "concrete_legs_curse"));
        steve.causeFallDamage(10.0F, 1.0F, steve.damageSources().fall());
        // (10 + 1 - 3) blocks times 1.5.
        assertEquals(8.0F, steve.getHealth());
    }

    @Test
    void noJumpingBlocksJumps() {
        steve.jumpFromGround();
        // Vanilla's jump sets an upward velocity of 0.42.
        assertEquals(0.42, steve.getDeltaMovement().y, 1e-9);
        // Velocity is reset so that only the second jump could produce motion.
        steve.setDeltaMovement(0, 0, 0);
        steve.setItemSlot(EquipmentSlot.FEET, Play.cursed(host.server(), Items.DIAMOND_BOOTS, "no_jumping_curse"));
        steve.jumpFromGround();
        assertEquals(0.0, steve.getDeltaMovement().y);
    }

    @Test
    void bindingArmourCannotBeTakenOutOfItsSlot() {
        steve.setItemSlot(EquipmentSlot.HEAD, Play.enchanted(host.server(), Items.DIAMOND_HELMET, Enchantments.BINDING_CURSE, 1));
        steve.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
        // The test expects the bound helmet to be refused and the plain chestplate to be allowed;
        // the refusal also sends an action bar message.
        assertFalse(steve.inventoryMenu.getSlot(0).mayPickup(steve));
        assertTrue(steve.inventoryMenu.getSlot(1).mayPickup(steve));
        assertEquals("Binding holds this armor in place.", Play.text(steve.actionBarMessages()).get(0));
    }
}
