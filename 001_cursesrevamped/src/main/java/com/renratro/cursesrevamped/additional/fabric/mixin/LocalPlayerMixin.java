/*
 * On the client, this hands each class_746 instance to AdditionalAimClientLogic.tick after that
 * instance's own tick method has finished. As a result, that logic sees the state left by the
 * normal per-tick update.
 */
package com.renratro.cursesrevamped.additional.fabric.mixin;

import com.renratro.cursesrevamped.additional.fabric.AdditionalAimClientLogic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public abstract class LocalPlayerMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void cursesrevamped$tickUncontrolledAim(CallbackInfo ci) {
        AdditionalAimClientLogic.tick((class_746) (Object) this);
    }
}
