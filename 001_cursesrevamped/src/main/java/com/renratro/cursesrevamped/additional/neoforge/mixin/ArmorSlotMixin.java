package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Binding holds worn armour: its slot refuses to give it up. ArmorSlot is package-private, so it
 * is named by string.
 */
@Mixin(targets = "net.minecraft.world.inventory.ArmorSlot")
public abstract class ArmorSlotMixin {
    /**
     * HEAD and cancellable: a bound item gets false before the game's own checks run, and
     * otherwise the game's answer stands.
     */
    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
    private void cursesrevamped$blockBoundArmorRemoval(Player player, CallbackInfoReturnable<Boolean> cir) {
        if (AdditionalCursesLogic.blockBoundArmorRemoval(player, ((Slot) (Object) this).getItem())) {
            cir.setReturnValue(false);
        }
    }
}
