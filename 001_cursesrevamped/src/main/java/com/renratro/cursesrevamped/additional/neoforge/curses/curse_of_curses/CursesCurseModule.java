/*
 * Registers id "curses_curse"; stripping "_curse" gives folder "curse_of_curses"; no hooks are
 * overridden.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_curses;

import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

public final class CursesCurseModule extends AbstractCurseModule {
    public CursesCurseModule() {
        super("curses_curse");
    }
}
