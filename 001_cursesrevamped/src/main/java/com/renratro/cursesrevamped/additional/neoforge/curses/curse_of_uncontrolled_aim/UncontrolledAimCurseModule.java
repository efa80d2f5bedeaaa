/*
 * Declares the uncontrolled_aim_curse module by its id only; it overrides no hooks, so its
 * behaviour comes entirely from AbstractCurseModule.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_uncontrolled_aim;

import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

public final class UncontrolledAimCurseModule extends AbstractCurseModule {
    public UncontrolledAimCurseModule() {
        super("uncontrolled_aim_curse");
    }
}
