/*
 * Tests the server side of the enchanting table: curses added under Bad Omen, the Ominous Offering
 * on the third option, and the research action. Each test writes both config files before booting,
 * builds an EnchantmentMenu for the player at a fixed table position and presses buttons with
 * clickMenuButton. Indexes 0 to 2 are the three enchant options and 3 is research. Results are
 * checked in the table's item slot or in the player's main hand, because a cursed Ominous result
 * can be equipped at once instead of staying on the table.
 */
package com.renratro.cursesrevamped.additional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import standin.host.Host;

/** A13 enchanting with Bad Omen and Ominous Offerings, A14 research at the table. */
class EnchantingTableTest {
    private static final BlockPos TABLE = new BlockPos(0, 64, 0);
    @TempDir
    Path dir;

    /**
     * Both files are always written, so a test passes an empty string for a file it wants to leave
     * without settings.
     */
    private Host boot(String baseConfig, String addOnConfig) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/cursesrevamped.properties"), baseConfig);
        Files.writeString(dir.resolve("config/cursesrevamped-additional.properties"), addOnConfig);
        return Host.boot(dir);
    }

    private static EnchantmentMenu open(ServerPlayer player, ItemStack item, int lapis) {
        EnchantmentMenu menu = new EnchantmentMenu(1, player.getInventory(), ContainerLevelAccess.create(player.level(), TABLE));
        menu.getSlot(1).set(new ItemStack(Items.LAPIS_LAZULI, lapis));
        menu.getSlot(0).set(item);
        return menu;
    }

    /**
     * True when any enchantment the helper reports for the stack carries the curse tag; an empty
     * stack has none and gives false.
     */
    private static boolean cursed(ServerPlayer player, ItemStack stack) {
        return EnchantmentHelper.getEnchantmentsForCrafting(stack).keySet().stream().anyMatch(holder -> holder.is(EnchantmentTags.CURSE));
    }

    @Test
    void badOmenAddsCursesToTheResult() throws IOException {
        // Boons are off and offerings are disabled, so Bad Omen is the only thing left that can
        // curse the result.
        Host host = boot("normalCursedBoonChance=0\n", "enableOminousOfferings=false\n");
        ServerPlayer steve = host.connect("Steve");
        boolean cursedOnce = false;
        // Thirty enchants without Bad Omen must all come out uncursed; the levels are reset each
        // time so every enchant can be paid for.
        for (int i = 0; i < 30; i++) {
            steve.experienceLevel = 30;
            EnchantmentMenu menu = open(steve, new ItemStack(Items.DIAMOND_SWORD), 3);
            assertTrue(menu.clickMenuButton(steve, 0));
            assertFalse(cursed(steve, menu.getSlot(0).getItem()));
        }
        // Amplifier 4 is Bad Omen level 5, the strongest effect a test here uses.
        steve.addEffect(new MobEffectInstance(MobEffects.BAD_OMEN, 1000, 4));
        for (int i = 0; i < 30 && !cursedOnce; i++) {
            steve.experienceLevel = 30;
            EnchantmentMenu menu = open(steve, new ItemStack(Items.DIAMOND_SWORD), 3);
            menu.clickMenuButton(steve, 0);
            // The result is checked in both the slot and the main hand, because a cursed result
            // may be moved out of the table.
            cursedOnce = cursed(steve, menu.getSlot(0).getItem()) || cursed(steve, steve.getMainHandItem());
        }
        assertTrue(cursedOnce);
    }

    @Test
    void anOminousOfferingIsOnlyTheThirdOptionAndAlwaysCursesWithABoon() throws IOException {
        // Boons come only from offerings and always do, and every third option is an offering.
        Host host = boot("normalCursedBoonChance=0\nominousCursedBoonChance=1\n", "ominousBaseChance=1\nominousMaxChance=1\n");
        ServerPlayer steve = host.connect("Steve");
        steve.experienceLevel = 30;
        EnchantmentMenu first = open(steve, new ItemStack(Items.DIAMOND_SWORD), 3);
        // The first option is never an offering, so with normal boons off its result carries no
        // curse.
        first.clickMenuButton(steve, 0);
        assertFalse(cursed(steve, first.getSlot(0).getItem()));

        host.console("cursesrevamped discovery research all Steve");
        steve.experienceLevel = 30;
        EnchantmentMenu third = open(steve, new ItemStack(Items.DIAMOND_SWORD), 3);
        assertTrue(third.clickMenuButton(steve, 2));
        // The cursed result is equipped at once, with its boon, and the table's slot is emptied.
        assertTrue(third.getSlot(0).getItem().isEmpty());
        ItemStack held = steve.getItemBySlot(EquipmentSlot.MAINHAND);
        assertTrue(cursed(steve, held));
        assertTrue(held.get(DataComponents.CUSTOM_DATA).copyTag().contains("CursesRevampedCursedBoon"));
    }

    @Test
    void bindingInTheSlotKeepsTheCursedResultOnTheTable() throws IOException {
        Host host = boot("normalCursedBoonChance=0\n", "ominousBaseChance=1\nominousMaxChance=1\n");
        ServerPlayer steve = host.connect("Steve");
        host.console("cursesrevamped discovery research all Steve");
        // The main hand already holds a sword with Curse of Binding, so the cursed result cannot
        // replace it and stays in the table's slot.
        steve.setItemSlot(EquipmentSlot.MAINHAND, Play.enchanted(host.server(), Items.DIAMOND_SWORD, Enchantments.BINDING_CURSE, 1));
        steve.experienceLevel = 30;
        EnchantmentMenu menu = open(steve, new ItemStack(Items.DIAMOND_SWORD), 3);
        menu.clickMenuButton(steve, 2);
        assertTrue(cursed(steve, menu.getSlot(0).getItem()));
        assertEquals("Curse of Binding holds your current mainhand in place.", Play.text(steve.actionBarMessages()).get(0));
    }

    @Test
    void researchSpendsLevelsAndLapisLoweredByBookshelvesAndDiscoversTheFirstUnknownCurse() throws IOException {
        Host host = boot("", "");
        ServerPlayer steve = host.connect("Steve");
        ItemStack sword = Play.cursed(host.server(), Items.DIAMOND_SWORD, "backlash_curse");
        // The sword carries two add-on curses, but research takes only one of them, Fragility
        // according to the message checked below.
        sword.enchant(host.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Play.curse("fragility_curse")), 1);
        steve.experienceLevel = 20;
        EnchantmentMenu menu = open(steve, sword, 6);
        // Twenty levels and 6 lapis fall short of 24 and 8, yet the click still returns true and
        // only reports what is needed.
        assertTrue(menu.clickMenuButton(steve, 3));
        // No bookshelves double the cost: 24 levels and 8 lapis.
        assertEquals("Research needs 24 levels and 8 lapis lazuli", Play.text(steve.actionBarMessages()).get(0));

        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // The ring around the table on all four sides, without its corners.
                if (Math.abs(x) == 2 ^ Math.abs(z) == 2) {
                    steve.level().setBlockAndUpdate(TABLE.offset(x, 0, z), Blocks.BOOKSHELF.defaultBlockState());
                    steve.level().setBlockAndUpdate(TABLE.offset(x, 1, z), Blocks.BOOKSHELF.defaultBlockState());
                }
            }
        }
        // With the shelves, the cost halves to 12 levels and 4 lapis: 20 − 12 leaves 8 levels and
        // 6 − 4 leaves 2 lapis.
        assertTrue(menu.clickMenuButton(steve, 3));
        assertEquals(8, steve.experienceLevel);
        assertEquals(2, menu.getSlot(1).getItem().getCount());
        assertEquals("Steve: researched 1/26, revealed 1/26.", host.console("cursesrevamped discovery status Steve").get(0));
        // Index 1 because the shortage message from the first click sits at index 0.
        assertEquals("Researched Curse of Fragility", Play.text(steve.actionBarMessages()).get(1));
    }
}
