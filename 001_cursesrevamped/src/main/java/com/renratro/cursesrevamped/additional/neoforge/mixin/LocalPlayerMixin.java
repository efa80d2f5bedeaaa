/*
 * Calls the Uncontrolled Aim client logic at the end of every tick of the local player, after that
 * tick's own updates.
 */
package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalAimClientLogic;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
public abstract class LocalPlayerMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void cursesrevamped$tickUncontrolledAim(CallbackInfo ci) {
        AdditionalAimClientLogic.tick((LocalPlayer) (Object) this);
    }
}
