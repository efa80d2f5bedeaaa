/*
 * Gives the soulbinding_curse id a check for soulbound drops. blocksSoulboundDrop returns whatever
 * AdditionalCursesLogic.blockSoulboundDrop decides for this player and item stack, and the class
 * holds no state of its own.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_soulbinding;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class SoulbindingCurseModule extends AbstractCurseModule {
    public SoulbindingCurseModule() {
        super("soulbinding_curse");
    }

    @Override
    public boolean blocksSoulboundDrop(Player player, ItemStack stack) {
        return AdditionalCursesLogic.blockSoulboundDrop(player, stack);
    }
}
