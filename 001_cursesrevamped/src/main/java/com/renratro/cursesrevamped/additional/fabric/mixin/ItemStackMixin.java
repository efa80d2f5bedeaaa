/*
 * Hooks three stack methods: hurtAndBreak, tooltip building and destroy speed. Around
 * hurtAndBreak, the head hook records the stack's current damage in a per-stack field and lets
 * reduceBindingDamage lower the incoming amount. The return hook then measures how much damage was
 * really added, runs the after-loss curses, applies the mending repair, and only then runs
 * Vanishing. The tooltip and speed hooks each pass the method's own result through one
 * AdditionalCursesLogic call.
 */
package com.renratro.cursesrevamped.additional.fabric.mixin;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Joins the add-on's durability chain, tooltip and mining-speed boon to the stack. The base's own
 * handlers stand aside while the add-on is loaded, so each rule applies once.
 */
@Mixin(class_1799.class)
public abstract class ItemStackMixin {
    /**
     * The full descriptor makes both injections target the overload that takes an int, a level, an
     * entity and a consumer. The head and return hooks must share it, or the stored damage would
     * not match.
     */
    @Unique
    private static final String HURT_AND_BREAK = "hurtAndBreak(ILnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;Ljava/util/function/Consumer;)V";

    /**
     * Damage before the current hurtAndBreak call. It is written at the head and read at the
     * return on the same stack.
     */
    @Unique
    private int cursesrevamped$additionalDamageBefore;

    @ModifyVariable(method = HURT_AND_BREAK, at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int cursesrevamped$reduceBindingDamage(int amount, int originalAmount, class_3218 level, class_1309 entity, Consumer<class_1792> onBreak) {
        class_1799 stack = (class_1799) (Object) this;
        cursesrevamped$additionalDamageBefore = stack.method_7919();
        // The returned value replaces the amount argument for the rest of the method body.
        return AdditionalCursesLogic.reduceBindingDamage(stack, amount, level, entity);
    }

    /**
     * Echoes runs after the stack's own break check; Vanishing goes last because it empties the
     * stack.
     */
    @Inject(method = HURT_AND_BREAK, at = @At("RETURN"))
    private void cursesrevamped$afterDurabilityLoss(int amount, class_3218 level, class_1309 entity, Consumer<class_1792> onBreak, CallbackInfo ci) {
        class_1799 stack = (class_1799) (Object) this;
        // Example: damage 10 at the head and 13 now gives 3 lost. If reduceBindingDamage cut the
        // amount to 0, the difference is 0.
        AdditionalCursesLogic.tryAdditionalCursesAfterDurabilityLoss(stack, stack.method_7919() - cursesrevamped$additionalDamageBefore, level, entity);
        AdditionalCursesLogic.repairBindingFromMending(stack, level, entity);
        // The difference is recomputed after the repair. For example, if damage went from 10 to 13
        // and the repair brought it to 11, Vanishing sees 1.
        AdditionalCursesLogic.tryVanishingDurabilityLoss(stack, stack.method_7919() - cursesrevamped$additionalDamageBefore, level, entity);
    }

    @Inject(method = "getTooltipLines", at = @At("RETURN"))
    private void cursesrevamped$appendTooltip(class_1792.class_9635 context, class_1657 player, class_1836 tooltipFlag, CallbackInfoReturnable<List<class_2561>> cir) {
        // Lines are added to the returned list in place; the return value itself is not replaced.
        AdditionalCursesLogic.appendTooltip((class_1799) (Object) this, player, tooltipFlag, cir.getReturnValue());
    }

    @Inject(method = "getDestroySpeed", at = @At("RETURN"), cancellable = true)
    private void cursesrevamped$applyCursedBoonMiningSpeed(class_2680 state, CallbackInfoReturnable<Float> cir) {
        // The method's own speed goes through applyCursedBoonMiningSpeed, and that result becomes
        // the answer.
        cir.setReturnValue(AdditionalCursesLogic.applyCursedBoonMiningSpeed((class_1799) (Object) this, cir.getReturnValueF()));
    }
}
