/*
 * Boots a host, builds an anvil menu for a connected player and fills its input slots, then reads
 * the result slot. Setting an input slot recomputes the result, so the custom data and tooltip
 * checked here come from the createResult hook.
 */
package com.renratro.cursesrevamped.additional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantments;
import standin.host.Host;

/** A15: the anvil carries a cursed boon to its result and marks it to keep its disguised curse. */
class AnvilTest {
    @TempDir
    Path dir;

    @Test
    void theResultKeepsTheBoonAndTheDisguise() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        // Researches every curse for the player, so the disguise seen later holds even after
        // research.
        host.console("cursesrevamped discovery research all Steve");
        AnvilMenu anvil = new AnvilMenu(1, steve.getInventory(), ContainerLevelAccess.create(steve.level(), new BlockPos(0, 64, 0)));
        // Left input: a diamond sword with Backlash II and a weapon boon of 2.0. Right input: an
        // Unbreaking III book.
        anvil.getSlot(0).set(Play.withBoon(Play.enchanted(host.server(), Items.DIAMOND_SWORD, Play.curse("backlash_curse"), 2), "weapon", 2.0));
        anvil.getSlot(1).set(Play.enchanted(host.server(), Items.ENCHANTED_BOOK, Enchantments.UNBREAKING, 3));

        ItemStack result = anvil.getSlot(2).getItem();
        CompoundTag data = result.get(DataComponents.CUSTOM_DATA).copyTag();
        // The boon's amount comes over from the left input unchanged.
        assertEquals(2.0, data.getCompound("CursesRevampedCursedBoon").getDouble("amount"));
        assertTrue(data.getBoolean("CursesRevampedAnvilFake"));
        // Researched, yet the result still shows its disguise.
        List<String> tooltip = Play.text(result.getTooltipLines(Item.TooltipContext.EMPTY, steve, TooltipFlag.NORMAL));
        // The level II curse still shows under another enchantment's name.
        assertTrue(tooltip.contains("Sharpness II"), tooltip.toString());
    }

    @Test
    void anOminousToolBoonStaysOminousOnTheResult() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        AnvilMenu anvil = new AnvilMenu(1, steve.getInventory(), ContainerLevelAccess.create(steve.level(), new BlockPos(0, 64, 0)));
        // Here the boon sits on the right input, a cursed pickaxe with a 0.15 tool boon, while the
        // left input is plain; the result still receives it.
        anvil.getSlot(0).set(new ItemStack(Items.DIAMOND_PICKAXE));
        anvil.getSlot(1).set(Play.withBoon(Play.cursed(host.server(), Items.DIAMOND_PICKAXE, "fragility_curse"), "tool", 0.15));
        CompoundTag boon = anvil.getSlot(2).getItem().get(DataComponents.CUSTOM_DATA).copyTag().getCompound("CursesRevampedCursedBoon");
        assertEquals(0.15, boon.getDouble("amount"));
    }
}
