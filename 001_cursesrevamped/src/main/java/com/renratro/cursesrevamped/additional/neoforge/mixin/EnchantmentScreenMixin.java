/*
 * Adds a research button and an Ominous Offering marker to the client's enchanting screen. init
 * registers the button hidden. Each containerTick then sets its visibility, enabled state and
 * label from the first slot's item, the gold count and the bookshelf count synced from the server.
 * renderBg draws the label, render's head stores the mouse position, and the tooltip hook inside
 * render reads that position to add the hint.
 */
package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The research button and the Ominous Offering label and hint on the enchanting screen. It extends
 * the screen's base class to reach the menu, the client and the layout.
 */
@Mixin(EnchantmentScreen.class)
public abstract class EnchantmentScreenMixin extends AbstractContainerScreen<EnchantmentMenu> {
    @Unique
    private Button cursesrevamped$researchButton;

    /**
     * The tooltip argument hook receives only the line list, so it reads the mouse position stored
     * here.
     */
    @Unique
    private int cursesrevamped$mouseX;

    @Unique
    private int cursesrevamped$mouseY;

    private EnchantmentScreenMixin(EnchantmentMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Pressing sends the research button's id the way the game sends an enchanting option's
     * click.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void cursesrevamped$addResearchButton(CallbackInfo ci) {
        // A click reaches the server menu's clickMenuButton the same way an enchanting option
        // does, and the menu mixin handles the research id there before enchanting. The button
        // spans y 71 to 83, just below the third option row, which ends at 69.
        this.cursesrevamped$researchButton = this.addRenderableWidget(Button.builder(
                        AdditionalCursesLogic.researchButtonMessage(this.menu.getSlot(0).getItem(), cursesrevamped$researchBookshelves()),
                        button -> this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, AdditionalCursesLogic.researchButtonId()))
                .bounds(this.leftPos + 60, this.topPos + 71, 108, 12)
                .build());
        // Stays hidden until a containerTick checks the item for a research target.
        this.cursesrevamped$researchButton.visible = false;
    }

    @Inject(method = "containerTick", at = @At("TAIL"))
    private void cursesrevamped$updateResearchButton(CallbackInfo ci) {
        ItemStack stack = this.menu.getSlot(0).getItem();
        // Visibility and enabled state are decided separately, so with the given gold and
        // bookshelf counts the button can show yet stay disabled.
        this.cursesrevamped$researchButton.visible = AdditionalCursesLogic.hasResearchTargetOnClient(this.minecraft.player, stack);
        this.cursesrevamped$researchButton.active = AdditionalCursesLogic.canResearchOnClient(this.minecraft.player, stack, this.menu.getGoldCount(), cursesrevamped$researchBookshelves());
        this.cursesrevamped$researchButton.setMessage(AdditionalCursesLogic.researchButtonMessage(stack, cursesrevamped$researchBookshelves()));
    }

    @Unique
    private int cursesrevamped$researchBookshelves() {
        // The cast holds because the menu mixin implements this interface. The value was counted
        // on the server and synced, so the client never counts shelves itself.
        return ((AdditionalCursesLogic.ResearchBookshelves) this.menu).cursesrevamped$researchBookshelves();
    }

    @Unique
    private boolean cursesrevamped$thirdOptionIsOminous() {
        // Uses the same inputs the server uses when the third option is clicked (cost at index 2,
        // option 2, current seed), so the label matches the server's judgement.
        return AdditionalCursesLogic.isOminousOffering(this.minecraft.player, this.menu.getSlot(0).getItem(), this.menu.costs[2], 2, this.menu.getEnchantmentSeed());
    }

    @Inject(method = "renderBg", at = @At("TAIL"))
    private void cursesrevamped$drawOminousLabel(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        if (cursesrevamped$thirdOptionIsOminous()) {
            guiGraphics.drawString(this.font, AdditionalCursesLogic.ominousOfferingLabel(), this.leftPos + 62, this.topPos + 61, 0xFFFFFF);
        }
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void cursesrevamped$captureMouse(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        this.cursesrevamped$mouseX = mouseX;
        this.cursesrevamped$mouseY = mouseY;
    }

    /**
     * While the mouse is over the third option, its tooltip gets the Ominous Offering hint.
     */
    @ModifyArg(
            method = "render",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;renderComponentTooltip(Lnet/minecraft/client/gui/Font;Ljava/util/List;II)V"),
            index = 1
    )
    private List<Component> cursesrevamped$addOminousHint(List<Component> lines) {
        // 14 + 19 * 2 = 52 is the top of the third row, since rows are 19 pixels apart; the box is
        // 108 by 17. The ominous check runs only while hovering.
        if (!this.isHovering(60, 14 + 19 * 2, 108, 17, this.cursesrevamped$mouseX, this.cursesrevamped$mouseY) || !cursesrevamped$thirdOptionIsOminous()) {
            return lines;
        }
        // Adding to a copy leaves the caller's list unchanged.
        List<Component> withHint = new ArrayList<>(lines);
        withHint.add(AdditionalCursesLogic.ominousOfferingHint());
        return withHint;
    }
}
