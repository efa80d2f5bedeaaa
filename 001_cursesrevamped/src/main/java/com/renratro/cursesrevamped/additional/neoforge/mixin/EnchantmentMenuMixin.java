package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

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
@Mixin(EnchantmentMenu.class)
public abstract class EnchantmentMenuMixin extends AbstractContainerMenu implements AdditionalCursesLogic.ResearchBookshelves {
    @Shadow
    @Final
    private ContainerLevelAccess access;

    /**
     * The menu's own seeded source, so the curse roll follows the same stream as the offered
     * enchantments.
     */
    @Shadow
    @Final
    private RandomSource random;

    /**
     * The menu keeps no player of its own, so the one who opened it is remembered here.
     */
    @Unique
    private Player cursesrevamped$player;

    /**
     * Set at the start of a click and read at its end, so the judgement made before enchanting
     * changes the seed survives the enchant.
     */
    @Unique
    private boolean cursesrevamped$ominousOffering;

    /**
     * A standalone data slot syncs through the menu like the costs. On the client it holds
     * whatever the server last sent.
     */
    @Unique
    private final DataSlot cursesrevamped$researchBookshelves = DataSlot.standalone();

    /**
     * Never run: it exists only so the class compiles against its base.
     */
    private EnchantmentMenuMixin(MenuType<?> menuType, int containerId) {
        super(menuType, containerId);
    }

    /**
     * The research bookshelves are counted on the server, where the table is, and sent to the
     * client's menu like the costs.
     */
    @Inject(method = "<init>(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/inventory/ContainerLevelAccess;)V", at = @At("TAIL"))
    private void cursesrevamped$capturePlayer(int containerId, Inventory inventory, ContainerLevelAccess levelAccess, CallbackInfo ci) {
        this.cursesrevamped$player = inventory.player;
        // Registered in the constructor so server and client menus list their data slots in the
        // same order. The count is taken once, when the menu opens.
        this.addDataSlot(this.cursesrevamped$researchBookshelves).set(AdditionalCursesLogic.researchBookshelfCount(this.access));
    }

    @Override
    public int cursesrevamped$researchBookshelves() {
        return this.cursesrevamped$researchBookshelves.get();
    }

    /**
     * The random source is already seeded for this slot, so the shown offer and the applied
     * result stay the same.
     */
    @Inject(method = "getEnchantmentList", at = @At("RETURN"), cancellable = true)
    private void cursesrevamped$addOmenCurses(RegistryAccess registryAccess, ItemStack stack, int slot, int cost, CallbackInfoReturnable<List<EnchantmentInstance>> cir) {
        // The seed the offer was built with, so the curse added here matches the shown option.
        int seed = ((EnchantmentMenu) (Object) this).getEnchantmentSeed();
        cir.setReturnValue(AdditionalCursesLogic.addOmenCurseToEnchantingResult(this.cursesrevamped$player, registryAccess, stack, slot, cost, seed, cir.getReturnValue(), this.random));
    }

    /**
     * The research button ends the click; for the others the offering is judged before enchanting
     * changes the seed.
     */
    @Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true)
    private void cursesrevamped$research(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        EnchantmentMenu menu = (EnchantmentMenu) (Object) this;
        ItemStack stack = menu.getSlot(0).getItem();
        if (AdditionalCursesLogic.handleResearchButton(player, id, stack, menu.getSlot(1).getItem(), this.access)) {
            cir.setReturnValue(true);
            return;
        }
        // The bounds check keeps an unexpected button id from indexing costs, and any such id is
        // never ominous.
        this.cursesrevamped$ominousOffering = id >= 0 && id < menu.costs.length
                && AdditionalCursesLogic.isOminousOffering(player, stack, menu.costs[id], id, menu.getEnchantmentSeed());
    }

    @Inject(method = "clickMenuButton", at = @At("RETURN"))
    private void cursesrevamped$afterEnchanting(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        // Only a click the game accepted counts. A refused click leaves the item as it was.
        if (cir.getReturnValueZ()) {
            AdditionalCursesLogic.afterEnchantingResult(player, ((EnchantmentMenu) (Object) this).getSlot(0).getItem(), this.cursesrevamped$ominousOffering);
        }
    }
}
