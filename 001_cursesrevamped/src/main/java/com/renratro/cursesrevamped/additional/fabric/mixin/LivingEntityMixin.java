/*
 * Routes living-entity events to the curse logic. The end of each tick goes to
 * CurseModuleRegistry. Incoming damage passes through three AdditionalCursesLogic steps at the
 * start of hurt, and a follow-up runs after hurt with its boolean result. Both float arguments of
 * causeFallDamage go through the registry, and a jump is cancelled whenever the registry reports
 * it blocked. Every hook casts itself to class_1309, so each one works on the entity being
 * processed.
 */
package com.renratro.cursesrevamped.additional.fabric.mixin;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.fabric.curses.CurseModuleRegistry;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Joins the entity tick, damage, fall and jump curses to every living entity.
 */
@Mixin(class_1309.class)
public abstract class LivingEntityMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void cursesrevamped$tickEntityCurses(CallbackInfo ci) {
        // TAIL runs the curse tick after the entity's own tick has finished.
        CurseModuleRegistry.onEntityTick((class_1309) (Object) this);
    }

    /**
     * Mercy goes last: it clamps the final amount to leave the target at 1 health.
     */
    @ModifyVariable(method = "hurt", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float cursesrevamped$modifyDamage(float amount, class_1282 source) {
        class_1309 target = (class_1309) (Object) this;
        // The order matters: the boon scales the raw amount first, and the protection curse then
        // works on that boosted value.
        float boosted = AdditionalCursesLogic.applyCursedBoonDamage(target, source, amount);
        boosted = AdditionalCursesLogic.increaseProtectionCurseDamage(target, source, boosted);
        return AdditionalCursesLogic.applyMercyCurse(target, source, boosted);
    }

    /**
     * Receives hurt's result, so the protection-curse follow-up can tell a hit that landed from
     * one that was refused.
     */
    @Inject(method = "hurt", at = @At("RETURN"))
    private void cursesrevamped$afterDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        AdditionalCursesLogic.afterProtectionCurseDamage((class_1309) (Object) this, source, cir.getReturnValueZ());
    }

    @ModifyVariable(method = "causeFallDamage", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float cursesrevamped$modifyFallDistance(float fallDistance) {
        // Ordinal 0 is the first float argument, the fall distance. The registry's result is cast
        // back to float.
        return (float) CurseModuleRegistry.modifyFallDistance((class_1309) (Object) this, fallDistance);
    }

    @ModifyVariable(method = "causeFallDamage", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private float cursesrevamped$modifyFallDamage(float multiplier) {
        // Ordinal 1 is the second float argument, the damage multiplier.
        return CurseModuleRegistry.modifyFallDamage((class_1309) (Object) this, multiplier);
    }

    @Inject(method = "jumpFromGround", at = @At("HEAD"), cancellable = true)
    private void cursesrevamped$blockJumping(CallbackInfo ci) {
        // Cancelling at HEAD skips the whole method body, so none of the jump runs.
        if (CurseModuleRegistry.blocksJumping((class_1309) (Object) this)) {
            ci.cancel();
        }
    }
}
