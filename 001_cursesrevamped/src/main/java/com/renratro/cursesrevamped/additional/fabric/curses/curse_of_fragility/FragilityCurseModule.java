/*
 * Declares the fragility_curse module by its id only; it overrides no hooks, so its behaviour
 * comes entirely from AbstractCurseModule.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_fragility;

import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

public final class FragilityCurseModule extends AbstractCurseModule {
    public FragilityCurseModule() {
        super("fragility_curse");
    }
}
