/*
 * Registers the counterfeit_curse id for its metadata only; no hook method is overridden here.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_counterfeit;

import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

public final class CounterfeitCurseModule extends AbstractCurseModule {
    public CounterfeitCurseModule() {
        super("counterfeit_curse");
    }
}
