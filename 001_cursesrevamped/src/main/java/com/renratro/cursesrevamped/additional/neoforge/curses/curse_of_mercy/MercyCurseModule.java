/*
 * Declares the mercy_curse module by its id only; it overrides no hooks, so its behaviour comes
 * entirely from AbstractCurseModule.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_mercy;

import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

public final class MercyCurseModule extends AbstractCurseModule {
    public MercyCurseModule() {
        super("mercy_curse");
    }
}
