/*
 * Gives the reduced_reach_curse id a per-player tick hook that passes each ticked player to
 * AdditionalCursesLogic.tickReducedReach. Because it runs every tick, the helper's effect is
 * reapplied continuously rather than once.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_reduced_reach;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

import net.minecraft.class_1657;

public final class ReducedReachCurseModule extends AbstractCurseModule {
    public ReducedReachCurseModule() {
        super("reduced_reach_curse");
    }

    @Override
    public void onPlayerTick(final class_1657 player) {
        AdditionalCursesLogic.tickReducedReach(player);
    }
}
