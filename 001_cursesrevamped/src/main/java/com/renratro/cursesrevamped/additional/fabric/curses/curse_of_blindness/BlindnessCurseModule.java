/*
 * Ties the blindness_curse id to the per-player tick and hands each player to the shared head
 * blindness logic.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_blindness;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

import net.minecraft.class_1657;

public final class BlindnessCurseModule extends AbstractCurseModule {
    public BlindnessCurseModule() {
        super("blindness_curse");
    }

    /**
     * The player is forwarded unchanged; this class adds no condition of its own.
     */
    @Override
    public void onPlayerTick(final class_1657 player) {
        AdditionalCursesLogic.tickHeadBlindness(player);
    }
}
