package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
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

    @Unique
    private boolean cursesrevamped$processedGeneratedLoot;

    @Inject(method = "getItem", at = @At("HEAD"))
    private void cursesrevamped$captureLootTableBeforeGetItem(int slot, CallbackInfoReturnable<ItemStack> cir) {
        // The loot table is only non-null until unpacked, so it must be read before getItem runs,
        // which unpacks it and clears it.
        this.cursesrevamped$hadLootTableBeforeGetItem = !this.cursesrevamped$processedGeneratedLoot
                && ((RandomizableContainerBlockEntity) (Object) this).getLootTable() != null;
    }

    // Curses the container's contents once, after the first access that unpacked its loot table.
    @Inject(method = "getItem", at = @At("RETURN"))
    private void cursesrevamped$curseGeneratedLoot(int slot, CallbackInfoReturnable<ItemStack> cir) {
        // Skips plain containers and any container already handled, so loot is cursed at most once
        // per block entity instance.
        if (!this.cursesrevamped$hadLootTableBeforeGetItem || this.cursesrevamped$processedGeneratedLoot) {
            return;
        }

        // Set before the call so any nested getItem from curseGeneratedLootContainer is ignored
        // rather than processed again.
        this.cursesrevamped$processedGeneratedLoot = true;
        Level level = ((BlockEntity) (Object) this).getLevel();
        AdditionalCursesLogic.curseGeneratedLootContainer((Container) this, level);
    }
}
