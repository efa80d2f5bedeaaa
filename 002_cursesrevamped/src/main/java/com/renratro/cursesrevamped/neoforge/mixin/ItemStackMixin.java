/*
 * Does on NeoForge what the Fabric mixin does: it hooks the same durability-loss method and
 * getTooltipLines on ItemStack and hands the stack to the NeoForge CursesLogic. Before acting,
 * each handler asks ModList whether cursesrevamped_additional is loaded. The head handler records
 * getDamageValue and may lower the amount. The return handler repairs by Mending and then tests
 * Vanishing with the damage added during the call, read back from the instance field.
 */
package com.renratro.cursesrevamped.neoforge.mixin;

import com.renratro.cursesrevamped.neoforge.CursesLogic;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.ModList;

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
@Mixin(ItemStack.class)
public abstract class ItemStackMixin {
    @Unique
    private static final String HURT_AND_BREAK = "hurtAndBreak(ILnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;Ljava/util/function/Consumer;)V";

    /**
     * Written by the head handler even when standing aside, and read only by the return handler of
     * the same call.
     */
    @Unique
    private int cursesrevamped$damageBefore;

    @Unique
    private static boolean cursesrevamped$standsAside() {
        return ModList.get().isLoaded("cursesrevamped_additional");
    }

    /**
     * Ordinal 0 among the int arguments is the amount; returning it unchanged leaves the call as
     * the game made it.
     */
    @ModifyVariable(method = HURT_AND_BREAK, at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int cursesrevamped$reduceBindingDamage(int amount, int originalAmount, ServerLevel level, LivingEntity entity, Consumer<Item> onBreak) {
        ItemStack stack = (ItemStack) (Object) this;
        cursesrevamped$damageBefore = stack.getDamageValue();
        // The add-on's own chain then receives the full, unreduced amount.
        return cursesrevamped$standsAside() ? amount : CursesLogic.reduceBindingDamage(stack, amount, level, entity);
    }

    /**
     * Vanishing goes last because it empties the stack.
     */
    @Inject(method = HURT_AND_BREAK, at = @At("RETURN"))
    private void cursesrevamped$afterDurabilityLoss(int amount, ServerLevel level, LivingEntity entity, Consumer<Item> onBreak, CallbackInfo ci) {
        if (cursesrevamped$standsAside()) {
            return;
        }
        ItemStack stack = (ItemStack) (Object) this;
        CursesLogic.repairBindingFromMending(stack, level, entity);
        // The difference is taken after the repair above, so it may be zero or negative.
        CursesLogic.tryVanishingDurabilityLoss(stack, stack.getDamageValue() - cursesrevamped$damageBefore, level, entity);
    }

    @Inject(method = "getTooltipLines", at = @At("RETURN"))
    private void cursesrevamped$appendTooltip(Item.TooltipContext context, Player player, TooltipFlag tooltipFlag, CallbackInfoReturnable<List<Component>> cir) {
        if (!cursesrevamped$standsAside()) {
            // No tooltip flag is passed, and CursesLogic decides who sees the details; TooltipTest
            // shows there is no discovery gate on this side.
            CursesLogic.appendTooltip((ItemStack) (Object) this, player, cir.getReturnValue());
        }
    }
}
