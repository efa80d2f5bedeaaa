/*
 * Registers the bad omen curse and routes each player tick to the shared curse logic.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_bad_omen;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

import net.minecraft.world.entity.player.Player;

public final class BadOmenCurseModule extends AbstractCurseModule {
    public BadOmenCurseModule() {
        super("bad_omen_curse");
    }

    /**
     * The per-player work lives in AdditionalCursesLogic.tickBadOmenCurse; this module only
     * forwards.
     */
    @Override
    public void onPlayerTick(Player player) {
        AdditionalCursesLogic.tickBadOmenCurse(player);
    }
}
