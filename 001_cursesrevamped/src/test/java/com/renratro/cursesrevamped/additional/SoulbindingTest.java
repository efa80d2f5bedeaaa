package com.renratro.cursesrevamped.additional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import standin.host.Host;

/** A4: a soulbound item does not leave as a dropped item, and is copied to the respawned player. */
class SoulbindingTest {
    @TempDir
    Path dir;
    private Host host;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        host = Host.boot(dir);
        steve = host.connect("Steve");
    }

    private int itemsOnTheGround() {
        return steve.level().getEntitiesOfClass(ItemEntity.class, new AABB(-10, -10, -10, 10, 10, 10), item -> true).size();
    }

    @Test
    void aSoulboundItemIsNotThrown() {
        steve.getInventory().setItem(0, Play.cursed(host.server(), Items.DIAMOND_SWORD, "soulbinding_curse"));
        assertFalse(steve.drop(true));
        assertEquals(0, itemsOnTheGround());
        assertEquals("Soulbinding prevents this item from leaving your inventory.", Play.text(steve.actionBarMessages()).get(0));

        steve.getInventory().setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        assertTrue(steve.drop(true));
        assertEquals(1, itemsOnTheGround());
    }

    @Test
    void onlySoulboundItemsComeBackAfterRespawnInTheirSlots() {
        ItemStack bound = Play.cursed(host.server(), Items.DIAMOND_SWORD, "soulbinding_curse");
        steve.getInventory().setItem(5, bound);
        steve.getInventory().setItem(6, new ItemStack(Items.BOW));
        ServerPlayer respawned = host.respawn(steve);
        assertTrue(respawned.getInventory().getItem(5).is(Items.DIAMOND_SWORD));
        assertTrue(respawned.getInventory().getItem(6).isEmpty());
    }
}
