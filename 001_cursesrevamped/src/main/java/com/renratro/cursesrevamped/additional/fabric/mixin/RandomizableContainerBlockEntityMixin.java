/*
 * This applies AdditionalCursesLogic.curseGeneratedLootContainer to a class_2621 the first time
 * getItem or createMenu runs while the container still has a loot table. A HEAD hook records
 * whether method_54869() is non-null and the container is not yet processed. The matching RETURN
 * hook acts on that record, so it depends on the HEAD hook having run for the same call.
 */
package com.renratro.cursesrevamped.additional.fabric.mixin;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;

import net.minecraft.class_1263;
import net.minecraft.class_1937;
import net.minecraft.class_2586;
import net.minecraft.class_2621;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2621.class)
public abstract class RandomizableContainerBlockEntityMixin {
    @Unique
    private boolean cursesrevamped$hadLootTableBeforeGetItem;

    /**
     * This flag is set before the curse is applied and is never cleared here. So one instance is
     * cursed at most once, however often getItem is called.
     */
    @Unique
    private boolean cursesrevamped$processedGeneratedLoot;

    /**
     * Captured at HEAD because the loot table is consumed while getItem, or a player's opening,
     * fills the container.
     */
    @Inject(method = {"getItem", "createMenu(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/entity/player/Player;)Lnet/minecraft/world/inventory/AbstractContainerMenu;"}, at = @At("HEAD"))
    private void cursesrevamped$captureLootTableBeforeGetItem(CallbackInfoReturnable<?> cir) {
        cursesrevamped$hadLootTableBeforeGetItem = !cursesrevamped$processedGeneratedLoot && ((class_2621) (Object) this).method_54869() != null;
    }

    @Inject(method = {"getItem", "createMenu(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/entity/player/Player;)Lnet/minecraft/world/inventory/AbstractContainerMenu;"}, at = @At("RETURN"))
    private void cursesrevamped$curseGeneratedLoot(CallbackInfoReturnable<?> cir) {
        // This returns for a container that had no loot table at HEAD and for one already handled,
        // such as on every getItem after the first fill.
        if (!cursesrevamped$hadLootTableBeforeGetItem || cursesrevamped$processedGeneratedLoot) {
            return;
        }

        // The flag is marked first, so a getItem call made during the cursing step will not start
        // the step again.
        cursesrevamped$processedGeneratedLoot = true;
        class_1937 level = ((class_2586) (Object) this).method_10997();
        AdditionalCursesLogic.curseGeneratedLootContainer((class_1263) (Object) this, level);
    }
}
