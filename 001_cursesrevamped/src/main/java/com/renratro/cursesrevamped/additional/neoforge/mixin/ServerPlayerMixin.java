/*
 * When a new server player is built from the old one, every soulbound stack in the old inventory
 * is copied into the same slot of the new one.
 */
package com.renratro.cursesrevamped.additional.neoforge.mixin;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {
    @Inject(method = "restoreFrom", at = @At("TAIL"))
    private void cursesrevamped$restoreSoulboundItems(ServerPlayer oldPlayer, boolean keepEverything, CallbackInfo ci) {
        ServerPlayer newPlayer = (ServerPlayer) (Object) this;
        Inventory oldInventory = oldPlayer.getInventory();
        Inventory newInventory = newPlayer.getInventory();

        // Runs whatever keepEverything is. Each matching slot overwrites the new inventory's slot,
        // and copy keeps the two players from sharing one stack object.
        for (int slot = 0; slot < oldInventory.getContainerSize(); slot++) {
            ItemStack oldStack = oldInventory.getItem(slot);
            if (AdditionalCursesLogic.hasSoulbinding(oldStack, oldPlayer.level().registryAccess())) {
                newInventory.setItem(slot, oldStack.copy());
            }
        }
    }
}
