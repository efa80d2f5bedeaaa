/*
 * Registers the blindness curse and forwards each player tick to
 * AdditionalCursesLogic.tickHeadBlindness.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_blindness;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

import net.minecraft.world.entity.player.Player;

public final class BlindnessCurseModule extends AbstractCurseModule {
    public BlindnessCurseModule() {
        super("blindness_curse");
    }

    /**
     * Only the player-tick hook is overridden; all other hooks keep their inherited behaviour.
     */
    @Override
    public void onPlayerTick(Player player) {
        AdditionalCursesLogic.tickHeadBlindness(player);
    }
}
