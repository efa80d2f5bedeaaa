package com.renratro.cursesrevamped.additional.fabric.mixin;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;

import net.minecraft.class_1661;
import net.minecraft.class_1706;
import net.minecraft.class_1799;
import net.minecraft.class_3914;
import net.minecraft.class_4861;
import net.minecraft.class_5455;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Carries the left item's cursed boon to the anvil's result and marks the result to keep its
 * disguised curse. It extends the menu's base class to reach the slots.
 */
@Mixin(class_1706.class)
public abstract class AnvilMenuMixin extends class_4861 {
    private AnvilMenuMixin(int containerId, class_1661 inventory, class_3914 access) {
        super(containerId, inventory, access);
    }

    /**
     * At TAIL the game has already filled the result slot, so the boon is added to the finished
     * output.
     */
    @Inject(method = "createResult", at = @At("TAIL"))
    private void cursesrevamped$transferCursedBoon(CallbackInfo ci) {
        class_5455 registryAccess = this.field_22482.method_37908().method_30349();
        class_1799 result = this.field_22479.method_5438(0);
        // Input slots 0 and 1 are passed in order, left then right, since the boon comes from the
        // left item.
        AdditionalCursesLogic.transferCursedBoonFromAnvil(this.field_22480.method_5438(0), this.field_22480.method_5438(1), result, registryAccess);
        // Runs after the transfer, so it marks the result as the transfer left it.
        AdditionalCursesLogic.markAnvilFakeDisplay(result, registryAccess);
    }
}
