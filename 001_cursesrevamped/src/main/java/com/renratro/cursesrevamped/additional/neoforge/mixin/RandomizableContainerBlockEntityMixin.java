/*
 * Applies curses to the loot a container generates from its loot table, once per block entity
 * instance. Both getItem and createMenu are wrapped. The head notes whether a loot table is still
 * waiting to be unpacked. The return then hands the container to the curse logic only if a table
 * was waiting and nothing has been cursed yet.
 */
package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;

import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RandomizableContainerBlockEntity.class)
public abstract class RandomizableContainerBlockEntityMixin {
    @Unique
    private boolean cursesrevamped$hadLootTableBeforeGetItem;

    /**
     * Set before the curse call and never reset here, so later accesses skip the processing,
     * including any that the curse logic itself makes.
     */
    @Unique
    private boolean cursesrevamped$processedGeneratedLoot;

    @Inject(method = {"getItem", "createMenu(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/entity/player/Player;)Lnet/minecraft/world/inventory/AbstractContainerMenu;"}, at = @At("HEAD"))
    private void cursesrevamped$captureLootTableBeforeGetItem(CallbackInfoReturnable<?> cir) {
        // The loot table is only non-null until unpacked, so it must be read before getItem or a
        // player's opening runs, which unpack it and clear it.
        this.cursesrevamped$hadLootTableBeforeGetItem = !this.cursesrevamped$processedGeneratedLoot
                && ((RandomizableContainerBlockEntity) (Object) this).getLootTable() != null;
    }

    // Curses the container's contents once, after the first access that unpacked its loot table.
    @Inject(method = {"getItem", "createMenu(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/entity/player/Player;)Lnet/minecraft/world/inventory/AbstractContainerMenu;"}, at = @At("RETURN"))
    private void cursesrevamped$curseGeneratedLoot(CallbackInfoReturnable<?> cir) {
        // Skips containers that had no pending loot table, such as ones filled by hand, and
        // containers already handled.
        if (!this.cursesrevamped$hadLootTableBeforeGetItem || this.cursesrevamped$processedGeneratedLoot) {
            return;
        }

        this.cursesrevamped$processedGeneratedLoot = true;
        Level level = ((BlockEntity) (Object) this).getLevel();
        AdditionalCursesLogic.curseGeneratedLootContainer((Container) this, level);
    }
}
