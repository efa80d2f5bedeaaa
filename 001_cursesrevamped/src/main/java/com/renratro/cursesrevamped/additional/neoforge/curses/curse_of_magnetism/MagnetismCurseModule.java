/*
 * Gives the magnetism_curse id a per-player tick hook that hands each ticked player to
 * AdditionalCursesLogic.tickMagnetism. This class keeps no state, so everything the curse does per
 * tick lives in that helper.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_magnetism;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

import net.minecraft.world.entity.player.Player;

public final class MagnetismCurseModule extends AbstractCurseModule {
    public MagnetismCurseModule() {
        super("magnetism_curse");
    }

    @Override
    public void onPlayerTick(Player player) {
        AdditionalCursesLogic.tickMagnetism(player);
    }
}
