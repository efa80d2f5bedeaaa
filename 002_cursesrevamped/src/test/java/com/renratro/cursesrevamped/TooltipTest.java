/*
 * Boots a Host with a player wearing a level-1 Binding chestplate and reads the tooltip lines as
 * plain text. The tests check the Binding and Vanishing details for a player who has researched
 * the curses, and the discovery gate that only Fabric applies. They also check that the base
 * handler adds nothing once the loader reports the add-on installed.
 */
package com.renratro.cursesrevamped;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantments;
import standin.host.Host;

/** B7: Binding and Vanishing details on the tooltip, for a player who knows the curse. */
class TooltipTest {
    /**
     * Armour 8, toughness 2 and one enchantment level give 16% + 3% + 1% = 20%, the same figure
     * BindingTest measures as 8 of 10 points.
     */
    private static final List<String> BINDING_DETAILS = List.of(
            "Diamond Chestplate", "Curse of Binding", "Curse details:",
            "Binding draws on all the armor you wear:",
            "Armor 8, Toughness 2.0, Knockback Resistance 0%, Enchantment levels 1, Mending levels 0, Effect levels 0",
            "Durability loss reduced by 20%; Mending repair chance 0%, up to 4 points a hit");

    @TempDir
    Path dir;
    private Host host;
    private ServerPlayer steve;

    private static List<String> tooltip(ItemStack stack, ServerPlayer player) {
        return Game.text(stack.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL));
    }

    private ItemStack wearBinding() {
        host = Host.boot(dir);
        steve = host.connect("Steve");
        ItemStack chestplate = Game.enchanted(host.server(), Items.DIAMOND_CHESTPLATE, Enchantments.BINDING_CURSE, 1);
        steve.setItemSlot(EquipmentSlot.CHEST, chestplate);
        return chestplate;
    }

    @Test
    void aKnownBindingItemShowsItsDetails() {
        ItemStack chestplate = wearBinding();
        host.console("cursesrevamped discovery research all Steve");
        assertEquals(BINDING_DETAILS, tooltip(chestplate, steve));

        ItemStack sword = Game.enchanted(host.server(), Items.DIAMOND_SWORD, Enchantments.VANISHING_CURSE, 1);
        // 781 of the diamond sword's 1561 durability leaves it about half used; the tooltip
        // reports a 55% chance for it.
        sword.setDamageValue(781);
        assertEquals(List.of("Diamond Sword", "Curse of Vanishing", "Curse details:",
                "Vanishing: 55% chance to consume the item each time it loses durability"), tooltip(sword, steve));
    }

    @Test
    void fabricShowsTheDetailsOnlyToAPlayerWhoKnowsTheCurse() {
        ItemStack chestplate = wearBinding();
        // NeoForge's base tooltip has no discovery gate.
        assertEquals(Game.fabric() ? BINDING_DETAILS.subList(0, 2) : BINDING_DETAILS, tooltip(chestplate, steve));
        host.console("cursesrevamped discovery reveal all Steve");
        assertEquals(BINDING_DETAILS, tooltip(chestplate, steve));
    }

    @Test
    void theHandlersStandAsideWhenTheAddOnIsInstalled() {
        ItemStack chestplate = wearBinding();
        // Reported after boot; the mixins ask the loader on each call, so the change counts at
        // once.
        Game.reportAddOnLoaded(dir);
        host.console("cursesrevamped discovery research all Steve");
        // Research has no effect here: only the name and curse lines remain.
        assertEquals(BINDING_DETAILS.subList(0, 2), tooltip(chestplate, steve));
        chestplate.hurtAndBreak(10, steve.serverLevel(), steve, item -> { });
        // Damage starts at 0 and the whole 10 points land, without the 20% reduction that would
        // leave 8.
        assertEquals(10, chestplate.getDamageValue());
    }
}
