/*
 * While Crossed Wires is active, swaps the left and right mouse buttons before onPress handles a
 * press or release.
 */
package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {
    @ModifyVariable(method = "onPress", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int cursesrevamped$reverseCrossedWiresMouseButtons(int button) {
        if (!AdditionalCursesLogic.hasCrossedWiresControls(Minecraft.getInstance().player)) {
            return button;
        }
        // GLFW numbers the left button 0 and the right button 1; the middle and extra buttons pass
        // through unchanged.
        if (button == 0) {
            return 1;
        }
        if (button == 1) {
            return 0;
        }
        return button;
    }
}
