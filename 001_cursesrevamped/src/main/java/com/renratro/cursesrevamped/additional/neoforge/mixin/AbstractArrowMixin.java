/*
 * Hooks the end of AbstractArrow's onHitEntity and sends qualifying hits into
 * CurseModuleRegistry.onEntityInteraction, the same entry point other interactions use. This keeps
 * ranged and melee pulls on one dispatch path, and the hit entity becomes the pull target.
 */
package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.neoforge.curses.CurseModuleRegistry;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * An arrow from a Pulling bow yanks its owner toward what it hit, as a Pulling melee hit does.
 */
@Mixin(AbstractArrow.class)
public abstract class AbstractArrowMixin {
    /**
     * TAIL runs after the method's own hit handling, so the pull follows the hit rather than
     * replacing it.
     */
    @Inject(method = "onHitEntity", at = @At("TAIL"))
    private void cursesrevamped$pullOwnerToTarget(EntityHitResult result, CallbackInfo ci) {
        AbstractArrow arrow = (AbstractArrow) (Object) this;
        // getWeaponItem is read from the arrow itself, not from whatever the owner is holding now.
        ItemStack weapon = arrow.getWeaponItem();
        // Only a Player owner passes the instanceof, so a missing or non-player owner skips the
        // pull. The Pulling check uses the arrow's level for registry access.
        if (arrow.getOwner() instanceof Player owner && AdditionalCursesLogic.hasPulling(weapon, arrow.level().registryAccess())) {
            CurseModuleRegistry.onEntityInteraction(owner, result.getEntity(), weapon);
        }
    }
}
