package com.renratro.cursesrevamped.additional.fabric.mixin;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1718;
import net.minecraft.class_1799;
import net.minecraft.class_1889;
import net.minecraft.class_3914;
import net.minecraft.class_3915;
import net.minecraft.class_3917;
import net.minecraft.class_5455;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Joins Bad Omen, Ominous Offerings, research and the cursed enchanting result to the enchanting
 * table.
 */
@Mixin(class_1718.class)
public abstract class EnchantmentMenuMixin extends class_1703 implements AdditionalCursesLogic.ResearchBookshelves {
    @Shadow
    @Final
    private class_3914 field_7813;

    @Shadow
    @Final
    private class_5819 field_7811;

    /**
     * The menu keeps no player of its own, so the one who opened it is remembered here.
     */
    @Unique
    private class_1657 cursesrevamped$player;

    /**
     * Judged at the start of a click and read at its end, because enchanting may change the seed
     * in between.
     */
    @Unique
    private boolean cursesrevamped$ominousOffering;

    /**
     * Final and created with the menu, so it exists before the constructor's TAIL registers it.
     */
    @Unique
    private final class_3915 cursesrevamped$researchBookshelves = class_3915.method_17403();

    private EnchantmentMenuMixin(class_3917<?> menuType, int containerId) {
        super(menuType, containerId);
    }

    /**
     * The research bookshelves are counted on the server, where the table is, and sent to the
     * client's menu like the costs.
     */
    @Inject(method = "<init>(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/inventory/ContainerLevelAccess;)V", at = @At("TAIL"))
    private void cursesrevamped$capturePlayer(int containerId, class_1661 inventory, class_3914 levelAccess, CallbackInfo ci) {
        // Stored because getEnchantmentList, below, receives no player argument of its own.
        this.cursesrevamped$player = inventory.field_7546;
        // Counted once, when the menu opens; shelves placed or removed later are not seen until it
        // is reopened.
        this.method_17362(this.cursesrevamped$researchBookshelves).method_17404(AdditionalCursesLogic.researchBookshelfCount(this.field_7813));
    }

    @Override
    public int cursesrevamped$researchBookshelves() {
        return this.cursesrevamped$researchBookshelves.method_17407();
    }

    /**
     * The random source is already seeded for this slot, so the shown offer and the applied
     * result stay the same.
     */
    @Inject(method = "getEnchantmentList", at = @At("RETURN"), cancellable = true)
    private void cursesrevamped$addOmenCurses(class_5455 registryAccess, class_1799 stack, int slot, int cost, CallbackInfoReturnable<List<class_1889>> cir) {
        int seed = ((class_1718) (Object) this).method_17413();
        // The game's list goes in and the returned list replaces it; cancellable is what allows
        // that swap.
        cir.setReturnValue(AdditionalCursesLogic.addOmenCurseToEnchantingResult(this.cursesrevamped$player, registryAccess, stack, slot, cost, seed, cir.getReturnValue(), this.field_7811));
    }

    /**
     * The research button ends the click; for the others the offering is judged before enchanting
     * changes the seed.
     */
    @Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true)
    private void cursesrevamped$research(class_1657 player, int id, CallbackInfoReturnable<Boolean> cir) {
        class_1718 menu = (class_1718) (Object) this;
        class_1799 stack = menu.method_7611(0).method_7677();
        // A handled research click returns true at HEAD, so neither the game's enchanting code nor
        // the RETURN hook below runs for it.
        if (AdditionalCursesLogic.handleResearchButton(player, id, stack, menu.method_7611(1).method_7677(), this.field_7813)) {
            cir.setReturnValue(true);
            return;
        }
        // Ids outside the array, negatives included, give false instead of an index error, so
        // unknown buttons never count as an offering.
        this.cursesrevamped$ominousOffering = id >= 0 && id < menu.field_7808.length
                && AdditionalCursesLogic.isOminousOffering(player, stack, menu.field_7808[id], id, menu.method_17413());
    }

    @Inject(method = "clickMenuButton", at = @At("RETURN"))
    private void cursesrevamped$afterEnchanting(class_1657 player, int id, CallbackInfoReturnable<Boolean> cir) {
        // Only a click the game accepted goes on; a refused click leaves the item as it was.
        if (cir.getReturnValueZ()) {
            AdditionalCursesLogic.afterEnchantingResult(player, ((class_1718) (Object) this).method_7611(0).method_7677(), this.cursesrevamped$ominousOffering);
        }
    }
}
