/*
 * Ties the bad_omen_curse id to the per-player tick, leaving the effect itself to the shared logic
 * class.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_bad_omen;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

import net.minecraft.class_1657;

public final class BadOmenCurseModule extends AbstractCurseModule {
    public BadOmenCurseModule() {
        super("bad_omen_curse");
    }

    /**
     * No enchantment check is done here; the player is forwarded as given.
     */
    @Override
    public void onPlayerTick(final class_1657 player) {
        AdditionalCursesLogic.tickBadOmenCurse(player);
    }
}
