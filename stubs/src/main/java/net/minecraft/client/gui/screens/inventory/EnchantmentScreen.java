// Stand-in for Minecraft's EnchantmentScreen: the enchanting table's three offers, each with its
// cost, and a tooltip with its clue while the mouse is over it.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.EnchantmentMenu;

public class EnchantmentScreen extends AbstractContainerScreen<EnchantmentMenu> {
    public EnchantmentScreen(EnchantmentMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
    }

    /** Option i sits at (60, 14 + 19 i), 108 by 19. */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Only the cost numbers are drawn, not Minecraft's book and option panels.
        for (int option = 0; option < 3; option++) {
            if (menu.costs[option] > 0) {
                guiGraphics.drawString(font, Component.literal(String.valueOf(menu.costs[option])), leftPos + 60, topPos + 14 + 19 * option, 0x80FF20);
            }
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        for (int option = 0; option < 3; option++) {
            if (menu.costs[option] > 0 && isHovering(60, 14 + 19 * option, 108, 17, mouseX, mouseY)) {
                // These two lines are always shown, unlike Minecraft, whose tooltip depends on the
                // player's levels and lapis.
                guiGraphics.renderComponentTooltip(font, List.of(
                        Component.translatable("container.enchant.clue", menu.clueName(option)),
                        Component.translatable("container.enchant.level.requirement", menu.costs[option])), mouseX, mouseY);
            }
        }
    }
}
