package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Carries the left item's cursed boon to the anvil's result and marks the result to keep its
 * disguised curse. It extends the menu's base class to reach the slots.
 */
@Mixin(AnvilMenu.class)
public abstract class AnvilMenuMixin extends ItemCombinerMenu {
    /**
     * Never run: Mixin merges the methods into AnvilMenu, and this constructor exists only so the
     * class compiles against its base.
     */
    private AnvilMenuMixin(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(containerId, inventory, access);
    }

    /**
     * At TAIL the game has already filled the result slot, so the boon and the mark go on the
     * finished result, and again each time it is rebuilt.
     */
    @Inject(method = "createResult", at = @At("TAIL"))
    private void cursesrevamped$transferCursedBoon(CallbackInfo ci) {
        RegistryAccess registryAccess = this.player.level().registryAccess();
        ItemStack result = this.resultSlots.getItem(0);
        AdditionalCursesLogic.transferCursedBoonFromAnvil(this.inputSlots.getItem(0), this.inputSlots.getItem(1), result, registryAccess);
        AdditionalCursesLogic.markAnvilFakeDisplay(result, registryAccess);
    }
}
