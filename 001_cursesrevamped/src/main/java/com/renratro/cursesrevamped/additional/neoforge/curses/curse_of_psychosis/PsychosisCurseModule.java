/*
 * Gives the psychosis_curse id a per-player tick hook that hands each ticked player to
 * AdditionalCursesLogic.tickPsychosisCurse. This class keeps no state, so all per-tick work lives
 * in that helper.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_psychosis;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

import net.minecraft.world.entity.player.Player;

public final class PsychosisCurseModule extends AbstractCurseModule {
    public PsychosisCurseModule() {
        super("psychosis_curse");
    }

    @Override
    public void onPlayerTick(Player player) {
        AdditionalCursesLogic.tickPsychosisCurse(player);
    }
}
