/*
 * Checks three add-on effects on single stacks: the tooltip of an add-on curse as the player
 * learns more about it, the mining speed a tool boon adds, and the pull on an archer whose bow
 * carries the pulling curse. The tooltip helper renders the stack's lines for the connected player
 * with the normal flag and flattens them to strings, so assertions compare plain text. Console
 * discovery commands move the player from not knowing the curse, to having it revealed, to having
 * it researched.
 */
package com.renratro.cursesrevamped.additional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import standin.host.Host;

/** A16 tooltip, A17 mining boon, A6 Pulling through an arrow. */
class ItemDetailsTest {
    @TempDir
    Path dir;
    private Host host;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        host = Host.boot(dir);
        steve = host.connect("Steve");
    }

    private List<String> tooltip(ItemStack stack) {
        return Play.text(stack.getTooltipLines(Item.TooltipContext.EMPTY, steve, TooltipFlag.NORMAL));
    }

    @Test
    void anUnknownCurseIsDisguisedThenHintedThenShownWhenResearched() {
        ItemStack sword = Play.enchanted(host.server(), Items.DIAMOND_SWORD, Play.curse("backlash_curse"), 2);
        List<String> hidden = tooltip(sword);
        // An unknown curse is listed as Sharpness at the same level, II.
        assertEquals(List.of("Diamond Sword", "Sharpness II"), hidden);

        host.console("cursesrevamped discovery reveal all Steve");
        // Once the curse is revealed but not yet researched, the tooltip adds a hint pointing to
        // the table.
        assertTrue(tooltip(sword).contains("Research unknown curses at an enchanting table"));

        host.console("cursesrevamped discovery research all Steve");
        List<String> known = tooltip(sword);
        assertTrue(known.contains("Curse of Backlash II"), known.toString());
        // Only the start of the description is matched, so the text after the chance may change.
        assertTrue(known.stream().anyMatch(line -> line.startsWith("Backlash: 17% chance")), known.toString());
    }

    @Test
    void aToolBoonRaisesMiningSpeed() {
        assertEquals(8.0F, new ItemStack(Items.DIAMOND_PICKAXE).getDestroySpeed(Blocks.AIR.defaultBlockState()));
        ItemStack boon = Play.withBoon(new ItemStack(Items.DIAMOND_PICKAXE), "tool", 0.25);
        // The boon's 0.25 is a fractional rise: 8 × 1.25 is 10.
        assertEquals(10.0F, boon.getDestroySpeed(Blocks.AIR.defaultBlockState()), 1e-5);
    }

    @Test
    void anArrowFromAPullingBowYanksTheArcherTowardItsTarget() {
        ServerPlayer alex = host.connect("Alex");
        // Alex stands three blocks along z, where the arrow lands; the pull must then move Steve
        // along +z faster than 1.
        alex.setPos(0, 0, 3);
        ItemStack bow = Play.cursed(host.server(), Items.BOW, "pulling_curse");
        steve.setItemSlot(EquipmentSlot.MAINHAND, bow);
        ((net.minecraft.world.item.BowItem) Items.BOW).releaseUsing(bow, steve.level(), steve, 0);
        host.tick();
        assertTrue(alex.getHealth() < 20.0F);
        assertTrue(steve.getDeltaMovement().z > 1.0, steve.getDeltaMovement().toString());
    }
}
