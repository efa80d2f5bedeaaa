/*
 * After shootFromRotation has finished, each class_1676 is passed to
 * AdditionalCursesLogic.randomizeProjectile, which can change whatever that method set up.
 */
package com.renratro.cursesrevamped.additional.fabric.mixin;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;

import net.minecraft.class_1676;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1676.class)
public abstract class ProjectileMixin {
    @Inject(method = "shootFromRotation", at = @At("TAIL"))
    private void cursesrevamped$randomizeWaywardProjectile(CallbackInfo ci) {
        AdditionalCursesLogic.randomizeProjectile((class_1676) (Object) this);
    }
}
