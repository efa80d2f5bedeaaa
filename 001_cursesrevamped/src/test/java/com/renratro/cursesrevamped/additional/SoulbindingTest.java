/*
 * Tests that the soulbinding curse keeps an item in the player's inventory when the drop key is
 * used and through death and respawn, while plain items behave normally. Each test boots a host
 * with one player, puts items straight into inventory slots, and checks the inventory and the item
 * entities within ten blocks of the origin. Respawn goes through the host, which returns a new
 * player object, and the later inventory checks must use that object.
 */
package com.renratro.cursesrevamped.additional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import standin.host.Host;

/** A4: a soulbound item stays with the player on the drop key and through death and respawn. */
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

    private List<ItemEntity> itemsOnTheGround() {
        return steve.level().getEntitiesOfClass(ItemEntity.class, new AABB(-10, -10, -10, 10, 10, 10), item -> true);
    }

    /**
     * Matches any diamond pickaxe in any slot; in these tests the only pickaxe is the soulbound
     * one.
     */
    private boolean holdsSoulboundPickaxe(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(Items.DIAMOND_PICKAXE)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void theDropKeyLeavesASoulboundItemWithThePlayer() {
        // Slot 2 is selected so that drop(true) acts on it, and false means the drop was refused.
        steve.getInventory().selected = 2;
        steve.getInventory().setItem(2, Play.cursed(host.server(), Items.DIAMOND_PICKAXE, "soulbinding_curse"));
        assertFalse(steve.drop(true));
        assertTrue(holdsSoulboundPickaxe(steve));
        assertEquals(0, itemsOnTheGround().size());
        assertEquals("Soulbinding prevents this item from leaving your inventory.", Play.text(steve.actionBarMessages()).get(0));

        // A plain sword in the same slot drops normally and leaves one item on the ground.
        steve.getInventory().setItem(2, new ItemStack(Items.DIAMOND_SWORD));
        assertTrue(steve.drop(true));
        assertEquals(1, itemsOnTheGround().size());
    }

    @Test
    void afterRespawnTheSoulboundItemStaysAndThePlainOneLiesOnTheGround() {
        steve.getInventory().setItem(5, Play.cursed(host.server(), Items.DIAMOND_PICKAXE, "soulbinding_curse"));
        steve.getInventory().setItem(6, new ItemStack(Items.BOW));
        // The bow in slot 6 drops on death while the pickaxe in slot 5 goes with the respawned
        // player.
        ServerPlayer respawned = host.respawn(steve);
        assertTrue(holdsSoulboundPickaxe(respawned));
        List<ItemEntity> onTheGround = itemsOnTheGround();
        assertEquals(1, onTheGround.size());
        assertTrue(onTheGround.get(0).getItem().is(Items.BOW));
    }

    @Test
    void withNoRoomLeftTheSoulboundItemFallsRatherThanVanishes() {
        steve.getInventory().setItem(0, Play.cursed(host.server(), Items.DIAMOND_PICKAXE, "soulbinding_curse"));
        // Bows fill slots 1 to 35, so with the pickaxe in slot 0 all 36 main slots are taken.
        for (int slot = 1; slot < 36; slot++) {
            steve.getInventory().setItem(slot, new ItemStack(Items.BOW));
        }
        host.respawn(steve);
        // The pickaxe must be found on the ground, so it was not lost.
        assertTrue(itemsOnTheGround().stream().anyMatch(item -> item.getItem().is(Items.DIAMOND_PICKAXE)));
    }
}
