package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_concrete_legs;

import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

public final class ConcreteLegsCurseModule extends AbstractCurseModule {
    public ConcreteLegsCurseModule() {
        // The id "concrete_legs_curse" maps to the resource folder "curse_of_concrete_legs" in the
        // path.
        super("concrete_legs_curse");
    }
}
