package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_blindness;

import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

public final class BlindnessCurseModule extends AbstractCurseModule {
    public BlindnessCurseModule() {
        // The id "blindness_curse" maps to the folder "curse_of_blindness" in the path.
        super("blindness_curse");
    }
}
