package com.renratro.cursesrevamped.additional.fabric.mixin;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;

import net.minecraft.class_1657;
import net.minecraft.class_1735;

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
     * HEAD with cancellable lets a bound piece answer before the game's own check; otherwise the
     * game's answer stands.
     */
    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
    private void cursesrevamped$blockBoundArmorRemoval(class_1657 player, CallbackInfoReturnable<Boolean> cir) {
        if (AdditionalCursesLogic.blockBoundArmorRemoval(player, ((class_1735) (Object) this).method_7677())) {
            // False means this player cannot take the piece out of its slot.
            cir.setReturnValue(false);
        }
    }
}
