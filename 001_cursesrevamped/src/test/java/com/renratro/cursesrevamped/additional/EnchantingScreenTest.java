/*
 * Drives the client enchanting screen on a booted host to check what the add-on draws and how its
 * research button behaves. The button is read as the screen's first child, so the add-on must add
 * it before any other widget. Each test opens a table for a connected player, fills the menu's
 * item and lapis slots and advances a client tick so the screen sees the change. It then inspects
 * the button, or renders into a GuiGraphics whose drawn text and tooltip lines can be read back.
 * Config files written before boot set the chances that decide whether the third option becomes an
 * Ominous Offering.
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

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.host.Host;

/** A21: the research button and the Ominous Offering label and hint on the enchanting screen. */
class EnchantingScreenTest {
    @TempDir
    Path dir;

    private static Button researchButton() {
        return (Button) Minecraft.getInstance().screen.children().get(0);
    }

    @Test
    void theResearchButtonShowsForAnUnknownCurseAndResearchesItWhenPressed() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        EnchantmentMenu menu = host.openEnchantingTable(steve, new BlockPos(0, 64, 0));
        menu.getSlot(0).set(new ItemStack(Items.DIAMOND_SWORD));
        host.clientTick();
        // A plain sword has no curse to research, so the button is hidden.
        assertFalse(researchButton().visible);

        menu.getSlot(0).set(Play.cursed(host.server(), Items.DIAMOND_SWORD, "backlash_curse"));
        menu.getSlot(1).set(new ItemStack(Items.LAPIS_LAZULI, 8));
        // Twenty levels is below the 24 the button asks for, so the button shows but stays
        // inactive.
        steve.experienceLevel = 20;
        host.clientTick();
        assertTrue(researchButton().visible);
        // No bookshelves double the cost, on the button as on the server.
        assertFalse(researchButton().active);
        assertEquals("Research (24 levels, 8 lapis)", researchButton().getMessage().getString());

        steve.experienceLevel = 30;
        host.clientTick();
        assertTrue(researchButton().active);
        // Pressing spends the 24 levels, leaving 6 of the 30, and records the backlash curse as
        // researched.
        researchButton().onPress();
        assertEquals("Steve: researched 1/26, revealed 1/26.", host.console("cursesrevamped discovery status Steve").get(0));
        assertEquals(6, steve.experienceLevel);
    }

    @Test
    void theThirdOptionShowsTheOminousOfferingLabelAndHint() throws IOException {
        Files.createDirectories(dir.resolve("config"));
        // With both chances at 1, the third option is always an Ominous Offering.
        Files.writeString(dir.resolve("config/cursesrevamped-additional.properties"), "ominousBaseChance=1\nominousMaxChance=1\n");
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        EnchantmentMenu menu = host.openEnchantingTable(steve, new BlockPos(0, 64, 0));
        menu.getSlot(0).set(new ItemStack(Items.DIAMOND_SWORD));
        GuiGraphics graphics = new GuiGraphics();
        // The window is 427 by 240 and the screen 176 by 166, so the options start at (185, 51), 19 apart.
        Minecraft.getInstance().screen.render(graphics, 190, 95, 0.0F);
        // With options 19 apart from y 51, the third starts at 89, so the mouse at y 95 hovers it,
        // and the third line of its tooltip carries the hint.
        assertTrue(Play.text(graphics.drawn()).contains("Ominous Offering"), Play.text(graphics.drawn()).toString());
        assertEquals("Stronger enchantments, but at least one curse", Play.text(graphics.tooltip()).get(2));

        GuiGraphics firstOption = new GuiGraphics();
        Minecraft.getInstance().screen.render(firstOption, 190, 57, 0.0F);
        // At y 57 the mouse hovers the first option, whose tooltip has only two lines and no hint.
        assertEquals(2, firstOption.tooltip().size());
    }

    @Test
    void underBadOmenTheLabelAndTheServerAgreeOnTheOminousOffering() throws IOException {
        Files.createDirectories(dir.resolve("config"));
        // Only Ominous Offerings give boons, and the offering chance is zero unless Bad Omen adds
        // 1 per level, capped at 1.
        Files.writeString(dir.resolve("config/cursesrevamped.properties"), "normalCursedBoonChance=0\nominousCursedBoonChance=1\n");
        Files.writeString(dir.resolve("config/cursesrevamped-additional.properties"),
                "ominousBaseChance=0\nominousBadOmenChancePerLevel=1\nominousMaxChance=1\n");
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        host.console("cursesrevamped discovery research all Steve");
        EnchantmentMenu menu = host.openEnchantingTable(steve, new BlockPos(0, 64, 0));
        menu.getSlot(0).set(new ItemStack(Items.DIAMOND_SWORD));
        menu.getSlot(1).set(new ItemStack(Items.LAPIS_LAZULI, 3));
        // Amplifier 0 is Bad Omen level 1, so the chance is 0 + 1 × 1 = 1, within the cap.
        steve.addEffect(new MobEffectInstance(MobEffects.BAD_OMEN, 1000, 0));
        host.clientTick();
        GuiGraphics graphics = new GuiGraphics();
        Minecraft.getInstance().screen.render(graphics, 190, 95, 0.0F);
        assertTrue(Play.text(graphics.drawn()).contains("Ominous Offering"), Play.text(graphics.drawn()).toString());

        steve.experienceLevel = 30;
        // Index 2 is the third option, and 30 levels with 3 lapis pays for it.
        assertTrue(menu.clickMenuButton(steve, 2));
        // Only an Ominous Offering gives a boon here, and its cursed result is equipped.
        assertTrue(steve.getMainHandItem().get(DataComponents.CUSTOM_DATA).copyTag().contains("CursesRevampedCursedBoon"));
    }
}
