/*
 * After class_3222.restoreFrom copies state into the new instance, this puts back each stack from
 * the old inventory that AdditionalCursesLogic.hasSoulbinding accepts. Each stack returns to the
 * same slot index and replaces whatever restoreFrom put there. It runs whether alive is true or
 * false.
 */
package com.renratro.cursesrevamped.additional.fabric.mixin;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public abstract class ServerPlayerMixin {
    @Inject(method = "restoreFrom", at = @At("TAIL"))
    private void cursesrevamped$restoreSoulboundItems(class_3222 oldPlayer, boolean alive, CallbackInfo ci) {
        class_3222 newPlayer = (class_3222) (Object) this;
        class_1661 oldInventory = oldPlayer.method_31548();
        class_1661 newInventory = newPlayer.method_31548();

        // The loop is bounded by the old inventory's method_5439(). Indices are reused as they
        // stand, so a stack from slot 5 goes to slot 5.
        for (int i = 0; i < oldInventory.method_5439(); i++) {
            class_1799 oldStack = oldInventory.method_5438(i);
            if (!AdditionalCursesLogic.hasSoulbinding(oldStack, oldPlayer.method_37908().method_30349())) {
                continue;
            }
            // The value written is oldStack.method_7972(), not oldStack itself.
            newInventory.method_5447(i, oldStack.method_7972());
        }
    }
}
