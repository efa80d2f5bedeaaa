/*
 * Its folder becomes curse_modules/curse_of_curses, because "_curse" is stripped from
 * curses_curse.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_curses;

import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

public final class CursesCurseModule extends AbstractCurseModule {
    public CursesCurseModule() {
        super("curses_curse");
    }
}
