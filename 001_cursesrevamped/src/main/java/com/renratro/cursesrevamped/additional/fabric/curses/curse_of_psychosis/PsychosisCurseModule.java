/*
 * Gives the psychosis_curse id a per-player tick hook that hands each ticked player to
 * AdditionalCursesLogic.tickPsychosisCurse. This class keeps no state; all per-tick work lives in
 * that helper.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_psychosis;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

import net.minecraft.class_1657;

public final class PsychosisCurseModule extends AbstractCurseModule {
    public PsychosisCurseModule() {
        super("psychosis_curse");
    }

    @Override
    public void onPlayerTick(final class_1657 player) {
        AdditionalCursesLogic.tickPsychosisCurse(player);
    }
}
