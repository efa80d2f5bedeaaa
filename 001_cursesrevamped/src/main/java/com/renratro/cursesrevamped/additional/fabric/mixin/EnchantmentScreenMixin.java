/*
 * Adds a research button and Ominous Offering cues to the client's enchanting screen, all driven
 * by the open menu. init builds the button with field_22764 set to false. containerTick then
 * resets field_22764, field_22763 and the text on every tick from the stack in slot 0 and the
 * research bookshelf count held by the menu. render stores the mouse position at its head because
 * the tooltip hook receives no mouse arguments but must test whether the third option is hovered.
 * The label and the hint both rest on one check of the third offer.
 */
package com.renratro.cursesrevamped.additional.fabric.mixin;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_486;
import net.minecraft.class_1661;
import net.minecraft.class_1718;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_4185;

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
@Environment(EnvType.CLIENT)
@Mixin(class_486.class)
public abstract class EnchantmentScreenMixin extends class_465<class_1718> {
    /**
     * Created in init and updated in containerTick, so the tick hook depends on init having run
     * first.
     */
    @Unique
    private class_4185 cursesrevamped$researchButton;

    /**
     * Mouse x, written by the render head hook and read later in the same render by the tooltip
     * hook.
     */
    @Unique
    private int cursesrevamped$mouseX;

    /**
     * Mouse y, set and read in the same way as the x value.
     */
    @Unique
    private int cursesrevamped$mouseY;

    private EnchantmentScreenMixin(class_1718 menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
    }

    /**
     * Pressing sends the research button's id the way the game sends an enchanting option's
     * click.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void cursesrevamped$addResearchButton(CallbackInfo ci) {
        // Placed at field_2776 + 60 and field_2800 + 71, 108 wide and 12 tall. Pressing it sends
        // researchButtonId together with the menu's container id, and EnchantmentMenuMixin's
        // clickMenuButton hook picks that id up.
        this.cursesrevamped$researchButton = this.method_37063(class_4185.method_46430(
                        AdditionalCursesLogic.researchButtonMessage(this.field_2797.method_7611(0).method_7677(), cursesrevamped$researchBookshelves()),
                        button -> this.field_22787.field_1761.method_2900(this.field_2797.field_7763, AdditionalCursesLogic.researchButtonId()))
                .method_46434(this.field_2776 + 60, this.field_2800 + 71, 108, 12)
                .method_46431());
        // Starts false; the tick hook recomputes this flag from hasResearchTargetOnClient from
        // then on.
        this.cursesrevamped$researchButton.field_22764 = false;
    }

    /**
     * Running every tick keeps the button in step with slot 0, the menu's method_17412 value and
     * the bookshelf count without any extra listeners.
     */
    @Inject(method = "containerTick", at = @At("TAIL"))
    private void cursesrevamped$updateResearchButton(CallbackInfo ci) {
        class_1799 stack = this.field_2797.method_7611(0).method_7677();
        this.cursesrevamped$researchButton.field_22764 = AdditionalCursesLogic.hasResearchTargetOnClient(this.field_22787.field_1724, stack);
        this.cursesrevamped$researchButton.field_22763 = AdditionalCursesLogic.canResearchOnClient(this.field_22787.field_1724, stack, this.field_2797.method_17412(), cursesrevamped$researchBookshelves());
        // The text is rebuilt each tick because both the item and the count can change while the
        // screen stays open.
        this.cursesrevamped$researchButton.method_25355(AdditionalCursesLogic.researchButtonMessage(stack, cursesrevamped$researchBookshelves()));
    }

    /**
     * The cast works because EnchantmentMenuMixin makes the menu implement
     * AdditionalCursesLogic.ResearchBookshelves. The value returned is the one stored in the
     * menu's data slot.
     */
    @Unique
    private int cursesrevamped$researchBookshelves() {
        return ((AdditionalCursesLogic.ResearchBookshelves) this.field_2797).cursesrevamped$researchBookshelves();
    }

    /**
     * Checks only the offer at index 2, using the same arguments the menu passes on a click: the
     * slot 0 stack, field_7808[2], the index and the method_17413 seed.
     */
    @Unique
    private boolean cursesrevamped$thirdOptionIsOminous() {
        return AdditionalCursesLogic.isOminousOffering(this.field_22787.field_1724, this.field_2797.method_7611(0).method_7677(), this.field_2797.field_7808[2], 2, this.field_2797.method_17413());
    }

    @Inject(method = "renderBg", at = @At("TAIL"))
    private void cursesrevamped$drawOminousLabel(class_332 guiGraphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        if (cursesrevamped$thirdOptionIsOminous()) {
            // Drawn in white at offsets 62 and 61. It runs at the tail of renderBg, so the
            // background is already painted underneath.
            guiGraphics.method_27535(this.field_22793, AdditionalCursesLogic.ominousOfferingLabel(), this.field_2776 + 62, this.field_2800 + 61, 0xFFFFFF);
        }
    }

    /**
     * HEAD stores the values before the tooltip call that happens later in this same render.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void cursesrevamped$captureMouse(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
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
    private List<class_2561> cursesrevamped$addOminousHint(List<class_2561> lines) {
        // The box repeats the third option's place: x 60, y 14 + 19 * 2 = 52, 108 by 17. If the
        // mouse is outside it, or the offer is not ominous, the original list is passed on as it
        // is.
        if (!this.method_2378(60, 14 + 19 * 2, 108, 17, this.cursesrevamped$mouseX, this.cursesrevamped$mouseY) || !cursesrevamped$thirdOptionIsOminous()) {
            return lines;
        }
        // The hint goes into a copy, so the incoming list object is left as it was.
        List<class_2561> withHint = new ArrayList<>(lines);
        withHint.add(AdditionalCursesLogic.ominousOfferingHint());
        return withHint;
    }
}
