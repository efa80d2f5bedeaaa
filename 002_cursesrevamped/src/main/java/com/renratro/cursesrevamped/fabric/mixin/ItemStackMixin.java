/*
 * Hooks the durability-loss method named in HURT_AND_BREAK and getTooltipLines on class_1799, and
 * hands the stack to the Fabric CursesLogic. At the head of durability loss it records the stack's
 * damage and lets CursesLogic lower the amount. At return it repairs by Mending, then runs the
 * Vanishing check with the damage actually added. The field set at the head is read at the return,
 * so the two handlers pair up within one call.
 */
package com.renratro.cursesrevamped.fabric.mixin;

import com.renratro.cursesrevamped.fabric.CursesLogic;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Joins the Binding and Vanishing rules to durability loss and the tooltip. When the add-on is
 * installed its own chain includes these rules, so the handlers stand aside and each rule applies
 * once.
 */
@Mixin(class_1799.class)
public abstract class ItemStackMixin {
    @Unique
    private static final String HURT_AND_BREAK = "hurtAndBreak(ILnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;Ljava/util/function/Consumer;)V";

    @Unique
    private int cursesrevamped$damageBefore;

    @Unique
    private static boolean cursesrevamped$standsAside() {
        // The loader is asked on every call rather than once, so a change in what it reports takes
        // effect at once; TooltipTest relies on that.
        return FabricLoader.getInstance().isModLoaded("cursesrevamped_additional");
    }

    /**
     * argsOnly with ordinal 0 targets the first int parameter, the amount; the value returned
     * replaces it before the method body runs.
     */
    @ModifyVariable(method = HURT_AND_BREAK, at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int cursesrevamped$reduceBindingDamage(int amount, int originalAmount, class_3218 level, class_1309 entity, Consumer<class_1792> onBreak) {
        class_1799 stack = (class_1799) (Object) this;
        // Taken before any reduction, so the return handler measures the change from the damage
        // the stack had on entry.
        cursesrevamped$damageBefore = stack.method_7919();
        return cursesrevamped$standsAside() ? amount : CursesLogic.reduceBindingDamage(stack, amount, level, entity);
    }

    /**
     * Vanishing goes last because it empties the stack.
     */
    @Inject(method = HURT_AND_BREAK, at = @At("RETURN"))
    private void cursesrevamped$afterDurabilityLoss(int amount, class_3218 level, class_1309 entity, Consumer<class_1792> onBreak, CallbackInfo ci) {
        if (cursesrevamped$standsAside()) {
            return;
        }
        class_1799 stack = (class_1799) (Object) this;
        // Repair runs before the difference is taken, so Vanishing sees the net change: a stack
        // entering at 200 that loses 8 and is repaired 4 gives 4, and the change can be zero or
        // negative.
        CursesLogic.repairBindingFromMending(stack, level, entity);
        CursesLogic.tryVanishingDurabilityLoss(stack, stack.method_7919() - cursesrevamped$damageBefore, level, entity);
    }

    @Inject(method = "getTooltipLines", at = @At("RETURN"))
    private void cursesrevamped$appendTooltip(class_1792.class_9635 context, class_1657 player, class_1836 tooltipFlag, CallbackInfoReturnable<List<class_2561>> cir) {
        if (!cursesrevamped$standsAside()) {
            // Unlike the NeoForge handler, this one also passes the tooltip flag; lines are added
            // to the list the method is returning.
            CursesLogic.appendTooltip((class_1799) (Object) this, player, tooltipFlag, cir.getReturnValue());
        }
    }
}
