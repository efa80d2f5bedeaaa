/*
 * Hooks the four-argument hurtAndBreak, tooltips and mining speed of every stack. At the head of
 * hurtAndBreak the damage amount passes through the Binding reduction and the current damage value
 * is saved. At the return, that saved value gives the durability actually lost. This loss feeds
 * the after-loss curses, then the Binding repair from Mending, then Vanishing.
 */
package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.state.BlockState;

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
@Mixin(ItemStack.class)
public abstract class ItemStackMixin {
    /**
     * Shared descriptor, so the head and return hooks target the same overload.
     */
    @Unique
    private static final String HURT_AND_BREAK = "hurtAndBreak(ILnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;Ljava/util/function/Consumer;)V";

    /**
     * Damage value before the current hurtAndBreak call; it is set at the head and read at the
     * return of that same call.
     */
    @Unique
    private int cursesrevamped$additionalDamageBefore;

    @ModifyVariable(method = HURT_AND_BREAK, at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int cursesrevamped$reduceBindingDamage(int amount, int originalAmount, ServerLevel level, LivingEntity entity, Consumer<Item> onBreak) {
        ItemStack stack = (ItemStack) (Object) this;
        cursesrevamped$additionalDamageBefore = stack.getDamageValue();
        // The reduced amount replaces the argument, so the stack loses only what remains.
        return AdditionalCursesLogic.reduceBindingDamage(stack, amount, level, entity);
    }

    /**
     * Echoes runs after the stack's own break check; Vanishing goes last because it empties the
     * stack.
     */
    @Inject(method = HURT_AND_BREAK, at = @At("RETURN"))
    private void cursesrevamped$afterDurabilityLoss(int amount, ServerLevel level, LivingEntity entity, Consumer<Item> onBreak, CallbackInfo ci) {
        ItemStack stack = (ItemStack) (Object) this;
        // Lost durability is the difference: damage 10 before and 13 after gives 3, even when the
        // reduction changed the requested amount.
        AdditionalCursesLogic.tryAdditionalCursesAfterDurabilityLoss(stack, stack.getDamageValue() - cursesrevamped$additionalDamageBefore, level, entity);
        AdditionalCursesLogic.repairBindingFromMending(stack, level, entity);
        // Recomputed after the repair step: if that step lowered the damage from 13 to 11,
        // Vanishing sees 1 rather than 3.
        AdditionalCursesLogic.tryVanishingDurabilityLoss(stack, stack.getDamageValue() - cursesrevamped$additionalDamageBefore, level, entity);
    }

    @Inject(method = "getTooltipLines", at = @At("RETURN"))
    private void cursesrevamped$appendTooltip(Item.TooltipContext context, Player player, TooltipFlag tooltipFlag, CallbackInfoReturnable<List<Component>> cir) {
        // Lines are added to the returned list itself.
        AdditionalCursesLogic.appendTooltip((ItemStack) (Object) this, player, tooltipFlag, cir.getReturnValue());
    }

    @Inject(method = "getDestroySpeed", at = @At("RETURN"), cancellable = true)
    private void cursesrevamped$applyCursedBoonMiningSpeed(BlockState state, CallbackInfoReturnable<Float> cir) {
        // The computed speed replaces the returned one.
        cir.setReturnValue(AdditionalCursesLogic.applyCursedBoonMiningSpeed((ItemStack) (Object) this, cir.getReturnValueF()));
    }
}
