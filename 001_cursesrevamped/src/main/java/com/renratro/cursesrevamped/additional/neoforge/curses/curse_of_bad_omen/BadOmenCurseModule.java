package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_bad_omen;

import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

public final class BadOmenCurseModule extends AbstractCurseModule {
    public BadOmenCurseModule() {
        // The id "bad_omen_curse" maps to the folder "curse_of_bad_omen" in the path.
        super("bad_omen_curse");
    }
}
