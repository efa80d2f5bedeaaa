/*
 * Declares the hunger_curse module by its id only; it overrides no hooks, so its behaviour comes
 * entirely from AbstractCurseModule.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_hunger;

import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

public final class HungerCurseModule extends AbstractCurseModule {
    public HungerCurseModule() {
        super("hunger_curse");
    }
}
