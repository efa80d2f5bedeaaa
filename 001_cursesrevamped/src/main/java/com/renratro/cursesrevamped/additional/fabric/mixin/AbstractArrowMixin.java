/*
 * Hooks the end of an arrow's entity-hit handling and sends qualifying hits into
 * CurseModuleRegistry.onEntityInteraction, the same entry point other interactions use. This keeps
 * ranged and melee pulls going through one dispatch path.
 */
package com.renratro.cursesrevamped.additional.fabric.mixin;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.fabric.curses.CurseModuleRegistry;

import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1799;
import net.minecraft.class_3966;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * An arrow from a Pulling bow yanks its owner toward what it hit, as a Pulling melee hit does.
 */
@Mixin(class_1665.class)
public abstract class AbstractArrowMixin {
    /**
     * TAIL runs after the method's own hit handling, so the pull follows the hit rather than
     * replacing it.
     */
    @Inject(method = "onHitEntity", at = @At("TAIL"))
    private void cursesrevamped$pullOwnerToTarget(class_3966 result, CallbackInfo ci) {
        class_1665 arrow = (class_1665) (Object) this;
        // The weapon stack is read from the arrow itself, not from the owner's current hand.
        class_1799 weapon = arrow.method_59958();
        // Only a player owner passes the instanceof. A missing or non-player owner skips the pull,
        // and the curse check uses the arrow's level for registry access.
        if (arrow.method_24921() instanceof class_1657 owner && AdditionalCursesLogic.hasPulling(weapon, arrow.method_37908().method_30349())) {
            CurseModuleRegistry.onEntityInteraction(owner, result.method_17782(), weapon);
        }
    }
}
