/*
 * Declares the mercy_curse module by its id only; it overrides no hooks and keeps everything
 * AbstractCurseModule provides.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_mercy;

import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

public final class MercyCurseModule extends AbstractCurseModule {
    public MercyCurseModule() {
        super("mercy_curse");
    }
}
