/*
 * Inverts the client's movement input while Crossed Wires is active. It runs after tick has
 * already filled the fields from the keys.
 */
package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.KeyboardInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardInput.class)
public abstract class KeyboardInputMixin {
    @Inject(method = "tick", at = @At("RETURN"))
    private void cursesrevamped$reverseCrossedWiresControls(boolean slowDown, float movementMultiplier, CallbackInfo ci) {
        if (!AdditionalCursesLogic.hasCrossedWiresControls(Minecraft.getInstance().player)) {
            return;
        }

        KeyboardInput input = (KeyboardInput) (Object) this;
        // Forward and back, left and right, and jump and sneak trade places.
        boolean up = input.up;
        input.up = input.down;
        input.down = up;

        boolean left = input.left;
        input.left = input.right;
        input.right = left;

        boolean jumping = input.jumping;
        input.jumping = input.shiftKeyDown;
        input.shiftKeyDown = jumping;

        // The impulses were already computed from the keys, so they are negated rather than
        // recomputed: holding forward alone gives a positive forwardImpulse, which becomes
        // negative.
        input.forwardImpulse = -input.forwardImpulse;
        input.leftImpulse = -input.leftImpulse;
    }
}
