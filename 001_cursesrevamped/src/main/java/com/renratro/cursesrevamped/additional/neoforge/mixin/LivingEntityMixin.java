/*
 * Hooks every living entity's tick, hurt, causeFallDamage and jumpFromGround. Entity curses run
 * after the vanilla tick. Damage passes through a chain before hurt uses it, and a follow-up runs
 * after hurt returns. Fall distance and multiplier are rewritten before fall damage is computed,
 * and a jump can be cancelled outright.
 */
package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.neoforge.curses.CurseModuleRegistry;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Joins the entity tick, damage, fall and jump curses to every living entity.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void cursesrevamped$tickEntityCurses(CallbackInfo ci) {
        CurseModuleRegistry.onEntityTick((LivingEntity) (Object) this);
    }

    /**
     * Mercy goes last: it clamps the final amount to leave the target at 1 health.
     */
    @ModifyVariable(method = "hurt", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float cursesrevamped$modifyDamage(float amount, DamageSource source) {
        LivingEntity target = (LivingEntity) (Object) this;
        // Each step takes the previous step's result: the boon adjustment comes first, then the
        // protection curse increase.
        float boosted = AdditionalCursesLogic.applyCursedBoonDamage(target, source, amount);
        boosted = AdditionalCursesLogic.increaseProtectionCurseDamage(target, source, boosted);
        return AdditionalCursesLogic.applyMercyCurse(target, source, boosted);
    }

    @Inject(method = "hurt", at = @At("RETURN"))
    private void cursesrevamped$afterDamage(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Receives whether hurt reported the damage as taken.
        AdditionalCursesLogic.afterProtectionCurseDamage((LivingEntity) (Object) this, source, cir.getReturnValueZ());
    }

    /**
     * Ordinal 0 is the first float parameter, the fall distance; ordinal 1 below picks the damage
     * multiplier.
     */
    @ModifyVariable(method = "causeFallDamage", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float cursesrevamped$modifyFallDistance(float fallDistance) {
        // The registry's result is narrowed to float by the cast.
        return (float) CurseModuleRegistry.modifyFallDistance((LivingEntity) (Object) this, fallDistance);
    }

    @ModifyVariable(method = "causeFallDamage", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private float cursesrevamped$modifyFallDamage(float multiplier) {
        return CurseModuleRegistry.modifyFallDamage((LivingEntity) (Object) this, multiplier);
    }

    @Inject(method = "jumpFromGround", at = @At("HEAD"), cancellable = true)
    private void cursesrevamped$blockJumping(CallbackInfo ci) {
        // Cancelling at the head skips the whole jump, so no upward velocity is set.
        if (CurseModuleRegistry.blocksJumping((LivingEntity) (Object) this)) {
            ci.cancel();
        }
    }
}
