/*
 * Supplies only the backlash_curse id to the shared metadata builder and overrides no hook
 * methods.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_backlash;

import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

public final class BacklashCurseModule extends AbstractCurseModule {
    public BacklashCurseModule() {
        super("backlash_curse");
    }
}
