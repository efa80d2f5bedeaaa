/*
 * Gives the soulbinding_curse id a check for soulbound drops. blocksSoulboundDrop returns whatever
 * AdditionalCursesLogic.blockSoulboundDrop decides for the player and the stack, and this class
 * holds no state.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_soulbinding;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

public final class SoulbindingCurseModule extends AbstractCurseModule {
    public SoulbindingCurseModule() {
        super("soulbinding_curse");
    }

    @Override
    public boolean blocksSoulboundDrop(final class_1657 player, final class_1799 stack) {
        return AdditionalCursesLogic.blockSoulboundDrop(player, stack);
    }
}
