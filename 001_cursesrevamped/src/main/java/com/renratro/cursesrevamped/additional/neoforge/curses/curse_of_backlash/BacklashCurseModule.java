/*
 * Registers the backlash curse under id "backlash_curse"; it overrides no hook, so every hook
 * keeps its inherited behaviour.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_backlash;

import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

public final class BacklashCurseModule extends AbstractCurseModule {
    public BacklashCurseModule() {
        super("backlash_curse");
    }
}
