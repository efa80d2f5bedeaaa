/*
 * On the client, after each tick of class_743 has filled in its input state, this reverses that
 * state whenever AdditionalCursesLogic.hasCrossedWiresControls is true for
 * class_310.method_1551().field_1724. It swaps three pairs of boolean fields and negates two float
 * fields.
 */
package com.renratro.cursesrevamped.additional.fabric.mixin;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_743;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_743.class)
public abstract class KeyboardInputMixin {
    @Inject(method = "tick", at = @At("RETURN"))
    private void cursesrevamped$reverseCrossedWiresControls(boolean slowDown, float movementMultiplier, CallbackInfo ci) {
        // This runs at RETURN, so the swaps act on the values tick just computed. When the check
        // is false, the input is left exactly as tick set it.
        if (!AdditionalCursesLogic.hasCrossedWiresControls(class_310.method_1551().field_1724)) {
            return;
        }

        class_743 input = (class_743) (Object) this;
        boolean up = input.field_3910;
        input.field_3910 = input.field_3909;
        input.field_3909 = up;

        boolean left = input.field_3908;
        input.field_3908 = input.field_3906;
        input.field_3906 = left;

        boolean jumping = input.field_3904;
        input.field_3904 = input.field_3903;
        input.field_3903 = jumping;

        // Negation maps 1.0 to -1.0 and -0.5 to 0.5, while 0.0 stays 0.0.
        input.field_3905 = -input.field_3905;
        input.field_3907 = -input.field_3907;
    }
}
