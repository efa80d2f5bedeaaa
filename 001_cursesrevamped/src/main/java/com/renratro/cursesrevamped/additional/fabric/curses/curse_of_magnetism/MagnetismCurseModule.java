/*
 * Gives the magnetism_curse id a per-player tick hook that hands each ticked player to
 * AdditionalCursesLogic.tickMagnetism. This class keeps no state, so everything the curse does per
 * tick lives in that helper.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_magnetism;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

import net.minecraft.class_1657;

public final class MagnetismCurseModule extends AbstractCurseModule {
    public MagnetismCurseModule() {
        super("magnetism_curse");
    }

    @Override
    public void onPlayerTick(final class_1657 player) {
        AdditionalCursesLogic.tickMagnetism(player);
    }
}
