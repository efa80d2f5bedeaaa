/*
 * After shootFromRotation has aimed a projectile, this hands it to the curse logic's projectile
 * randomization, so any change applies on top of the vanilla velocity.
 */
package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;

import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Projectile.class)
public abstract class ProjectileMixin {
    @Inject(method = "shootFromRotation", at = @At("TAIL"))
    private void cursesrevamped$randomizeWaywardProjectile(CallbackInfo ci) {
        AdditionalCursesLogic.randomizeProjectile((Projectile) (Object) this);
    }
}
