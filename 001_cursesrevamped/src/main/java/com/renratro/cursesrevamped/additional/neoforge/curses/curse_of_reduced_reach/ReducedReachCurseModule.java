/*
 * Gives the reduced_reach_curse id a per-player tick hook that passes each ticked player to
 * AdditionalCursesLogic.tickReducedReach. Because it runs every tick, the helper's effect is
 * reapplied continuously rather than once.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_reduced_reach;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

import net.minecraft.world.entity.player.Player;

public final class ReducedReachCurseModule extends AbstractCurseModule {
    public ReducedReachCurseModule() {
        super("reduced_reach_curse");
    }

    @Override
    public void onPlayerTick(Player player) {
        AdditionalCursesLogic.tickReducedReach(player);
    }
}
