/*
 * Hooks the player's tick, item drops and melee attacks into the curse logic. Each tick ends by
 * handing the player to the curse module registry, and both drop overloads are cancelled before
 * anything drops when the registry reports a soulbound block. An attack is bracketed by two
 * injections that share the two unique fields: the head records a living target and its health,
 * and the tail reports the interaction, turns the health loss into backlash and clears the fields.
 */
package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.neoforge.curses.CurseModuleRegistry;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerMixin {
    /**
     * Set only at the head of attack when the held weapon has backlash, and null otherwise, since
     * the tail always clears it.
     */
    @Unique
    private LivingEntity cursesrevamped$backlashTarget;

    @Unique
    private float cursesrevamped$backlashTargetHealth;

    /**
     * Runs after the vanilla tick body, so the curse logic sees the player's state for this tick.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void cursesrevamped$tickCurses(CallbackInfo ci) {
        CurseModuleRegistry.onPlayerTick((Player) (Object) this);
    }

    /**
     * With require = 0 the game still loads if this drop overload is not found; the two-argument
     * variant below is handled the same way.
     */
    @Inject(
            method = "drop(Lnet/minecraft/world/item/ItemStack;ZZ)Lnet/minecraft/world/entity/item/ItemEntity;",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void cursesrevamped$blockSoulboundDropThreeArgs(
            ItemStack stack,
            boolean randomly,
            boolean keepOwner,
            CallbackInfoReturnable<ItemEntity> cir
    ) {
        if (CurseModuleRegistry.blocksSoulboundDrop((Player) (Object) this, stack)) {
            // Setting a return value cancels the drop before any item entity is made, and callers
            // receive null.
            cir.setReturnValue(null);
        }
    }

    @Inject(
            method = "drop(Lnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/entity/item/ItemEntity;",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void cursesrevamped$blockSoulboundDropTwoArgs(
            ItemStack stack,
            boolean randomly,
            CallbackInfoReturnable<ItemEntity> cir
    ) {
        if (CurseModuleRegistry.blocksSoulboundDrop((Player) (Object) this, stack)) {
            cir.setReturnValue(null);
        }
    }

    // Remembers the target's health before the attack so the damage dealt can be measured afterwards.
    @Inject(method = "attack", at = @At("HEAD"))
    private void cursesrevamped$captureBacklashTarget(Entity target, CallbackInfo ci) {
        Player player = (Player) (Object) this;
        if (player.level() instanceof ServerLevel level
                && target instanceof LivingEntity livingTarget) {
            ItemStack weapon = player.getWeaponItem();
            if (AdditionalCursesLogic.hasBacklash(weapon, level.registryAccess())) {
                this.cursesrevamped$backlashTarget = livingTarget;
                this.cursesrevamped$backlashTargetHealth = livingTarget.getHealth();
                return;
            }
        }

        // Cleared so that a target from an earlier attack cannot be matched at the tail.
        this.cursesrevamped$backlashTarget = null;
        this.cursesrevamped$backlashTargetHealth = 0.0F;
    }

    @Inject(method = "attack", at = @At("TAIL"))
    private void cursesrevamped$tryBacklash(Entity target, CallbackInfo ci) {
        CurseModuleRegistry.onEntityInteraction((Player) (Object) this, target, ((Player) (Object) this).getWeaponItem());

        // Reference comparison, so backlash only follows when the head recorded this same entity.
        if (this.cursesrevamped$backlashTarget == target) {
            // For example, 20 health before and 14 after gives 6; if the target healed, the result
            // is clamped to 0.
            float damageDealt = Math.max(0.0F, this.cursesrevamped$backlashTargetHealth - this.cursesrevamped$backlashTarget.getHealth());
            AdditionalCursesLogic.tryBacklash((Player) (Object) this, target, damageDealt);
        }

        this.cursesrevamped$backlashTarget = null;
        this.cursesrevamped$backlashTargetHealth = 0.0F;
    }
}
