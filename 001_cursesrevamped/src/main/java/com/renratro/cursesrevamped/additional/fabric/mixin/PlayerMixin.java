/*
 * This hooks class_1657 to drive curse modules and a damage-based backlash. Each tick ends in
 * CurseModuleRegistry.onPlayerTick, and drop is cancelled for stacks the registry flags. Each
 * attack is bracketed by two hooks. At HEAD, the target and its method_6032 value are stored when
 * backlash applies. At TAIL, the fall in that value is passed to tryBacklash, and both fields are
 * then cleared.
 */
package com.renratro.cursesrevamped.additional.fabric.mixin;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.fabric.curses.CurseModuleRegistry;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class PlayerMixin {
    @Unique
    private class_1309 cursesrevamped$backlashTarget;

    @Unique
    private float cursesrevamped$backlashTargetHealth;

    @Inject(method = "tick", at = @At("TAIL"))
    private void cursesrevamped$tickCurses(CallbackInfo ci) {
        CurseModuleRegistry.onPlayerTick((class_1657) (Object) this);
    }

    /**
     * With require = 0, the game still loads if no matching drop method is found. Setting a null
     * return value cancels the drop before the original body runs.
     */
    @Inject(method = "drop(Lnet/minecraft/world/item/ItemStack;ZZ)Lnet/minecraft/world/entity/item/ItemEntity;", at = @At("HEAD"), cancellable = true, require = 0)
    private void cursesrevamped$blockSoulboundDrop(class_1799 stack, boolean dropAround, boolean includeThrower, CallbackInfoReturnable<class_1542> cir) {
        if (CurseModuleRegistry.blocksSoulboundDrop((class_1657) (Object) this, stack)) {
            cir.setReturnValue(null);
        }
    }

    @Inject(method = "attack", at = @At("HEAD"))
    private void cursesrevamped$captureBacklashTarget(class_1297 target, CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;
        // Backlash needs a class_3218 level, a class_1309 target and a true hasBacklash. Otherwise
        // the fields are cleared so an earlier attack's values cannot leak into this one.
        if (!(player.method_37908() instanceof class_3218 serverLevel) || !(target instanceof class_1309 livingTarget)
                || !AdditionalCursesLogic.hasBacklash(player.method_59958(), serverLevel.method_30349())) {
            cursesrevamped$backlashTarget = null;
            cursesrevamped$backlashTargetHealth = 0.0F;
            return;
        }

        cursesrevamped$backlashTarget = livingTarget;
        cursesrevamped$backlashTargetHealth = livingTarget.method_6032();
    }

    @Inject(method = "attack", at = @At("TAIL"))
    private void cursesrevamped$tryBacklash(class_1297 target, CallbackInfo ci) {
        // This runs on every attack, whether or not backlash applies.
        CurseModuleRegistry.onEntityInteraction((class_1657) (Object) this, target, ((class_1657) (Object) this).method_59958());
        // The comparison is by identity, so only the exact target captured at HEAD reaches the
        // damage step.
        if (cursesrevamped$backlashTarget != target) {
            cursesrevamped$backlashTarget = null;
            cursesrevamped$backlashTargetHealth = 0.0F;
            return;
        }

        // If health was 20.0 before and 14.0 after, damageDealt is 6.0. If it rose to 21.0, the
        // result is clamped to 0.0.
        float damageDealt = Math.max(0.0F, cursesrevamped$backlashTargetHealth - cursesrevamped$backlashTarget.method_6032());
        AdditionalCursesLogic.tryBacklash((class_1657) (Object) this, target, damageDealt);
        cursesrevamped$backlashTarget = null;
        cursesrevamped$backlashTargetHealth = 0.0F;
    }
}
