/*
 * Tests the curses the add-on puts on generated chest loot and the skew that Wayward Projectiles
 * gives a fired arrow. Loot is checked by filling fresh chests from a supplier of 27 diamond
 * swords and counting enchanted stacks, alternating between reading the slots directly and opening
 * a menu first. Arrows are checked by firing a full-draw shot from the first connected player and
 * measuring the angle of its motion from the z axis.
 */
package com.renratro.cursesrevamped.additional;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.host.Host;

/** A12 generated loot, A11 Wayward Projectiles. */
class LootAndProjectileTest {
    @TempDir
    Path dir;

    /**
     * The supplied swords start without enchantments, so any enchanted slot is counted as cursed.
     */
    private static int cursedStacks(ChestBlockEntity chest) {
        int cursed = 0;
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            if (!EnchantmentHelper.getEnchantmentsForCrafting(chest.getItem(slot)).keySet().isEmpty()) {
                cursed++;
            }
        }
        return cursed;
    }

    @Test
    void lootIsCursedOnceAndAtMostTwoStacksAChest() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        int[] most = new int[2];
        for (int i = 0; i < 40; i++) {
            ChestBlockEntity chest = new ChestBlockEntity();
            chest.setLevel(host.server().overworld());
            // Twenty-seven empty entries are each mapped to a new diamond sword, so the supplier
            // gives a full list of 27 swords.
            chest.setLootTable(() -> new ArrayList<>(Collections.nCopies(27, ItemStack.EMPTY)).stream()
                    .map(empty -> new ItemStack(Items.DIAMOND_SWORD)).toList());
            // Every other chest is opened by a player first, which unpacks the loot before a slot is read.
            if (i % 2 == 1) {
                chest.createMenu(1, steve.getInventory(), steve);
            }
            int cursed = cursedStacks(chest);
            assertTrue(cursed <= 2);
            // A second count must equal the first, so reading the slots again does not curse more
            // stacks.
            assertTrue(cursed == cursedStacks(chest));
            most[i % 2] = Math.max(most[i % 2], cursed);
        }
        // Across twenty chests of each kind, both the read-only and the opened series must reach
        // two cursed stacks at least once.
        assertTrue(most[0] == 2 && most[1] == 2);
    }

    private static double shotAngle(Host host, ItemStack bow) {
        ServerPlayer steve = host.server().getPlayerList().getPlayers().get(0);
        steve.setItemSlot(EquipmentSlot.MAINHAND, bow);
        ((BowItem) Items.BOW).releaseUsing(bow, steve.level(), steve, 0);
        List<Arrow> arrows = steve.level().getEntitiesOfClass(Arrow.class, new AABB(-5, -5, -5, 5, 5, 5), arrow -> true);
        Vec3 motion = arrows.get(arrows.size() - 1).getDeltaMovement().normalize();
        // Every arrow in the box is discarded after it is read, so the next call finds only its
        // own shot.
        arrows.forEach(Arrow::discard);
        // The arccosine of the unit vector's z part is the angle from +z: a shot straight along z
        // gives 0 degrees.
        return Math.toDegrees(Math.acos(motion.z));
    }

    @Test
    void waywardProjectilesLeaveInASkewedDirection() {
        Host host = Host.boot(dir);
        host.connect("Steve");
        double plain = 0;
        double wayward = 0;
        // The largest angle over five shots is taken for each bow; the plain bow must stay under 2
        // degrees and the wayward one must exceed 10.
        for (int i = 0; i < 5; i++) {
            plain = Math.max(plain, shotAngle(host, new ItemStack(Items.BOW)));
            wayward = Math.max(wayward, shotAngle(host, Play.enchanted(host.server(), Items.BOW, Play.curse("wayward_projectiles_curse"), 4)));
        }
        assertTrue(plain < 2, "plain " + plain);
        assertTrue(wayward > 10, "wayward " + wayward);
    }
}
